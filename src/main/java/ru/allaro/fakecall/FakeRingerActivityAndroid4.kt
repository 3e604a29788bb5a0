/*
 * Shows a full-screen fake incoming call, styled after the Android 4 dialer, for the scheduled
 * call whose id arrives in the intent. onCreate reads the schedule row, deletes it and posts an
 * update event, then starts the ringtone, vibration, an ongoing notification and a timed hang-up.
 * A swipe from the call button's touch-down point decides the outcome: right answers, and the
 * other directions past the threshold close the screen. Answering stops ringing, starts the voice
 * and a per-second duration counter, and schedules closing after duration seconds. The handler,
 * audio manager, wake lock and timers live in fields not declared here.
 */
package ru.allaro.fakecall

import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.media.RingtoneManager
import android.os.Bundle
import android.os.PowerManager
import android.os.Vibrator
import android.support.v4.app.NotificationCompat
import android.telephony.PhoneNumberUtils
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.appsgeyser.sdk.AppsgeyserSDK
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.kotlinextensions.from
import com.raizlabs.android.dbflow.sql.language.SQLite
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk25.coroutines.onClick

import ru.allaro.fakecall.domain.SchedulledCallItem
import ru.allaro.fakecall.domain.SchedulledCallItem_Table
import ru.allaro.fakecall.event.UpdateSchedulesEvent
import ru.allaro.fakecall.util.ImageUtils
import ru.allaro.fakecall.util.NotificationConstants

import java.util.Locale

class FakeRingerActivityAndroid4 : BaseFakeRingerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.ui_android_40x)

        val callAnimationView: ImageView = findViewById<ImageView>(R.id.callAnimation)
        callAnimationView.setBackgroundResource(R.drawable.android4_call_anim)

        // The background set just above is an animation drawable, so this cast holds; start()
        // begins its frames, and the view is hidden on touch-down.
        val callAnimation = callAnimationView.background as AnimationDrawable
        callAnimation.start()

        val endCallButton = findViewById<ImageButton>(R.id.endCall)
        // This view stays hidden; hanging up after answering goes through the endCallButton layout
        // wired at the end of onCreate.
        endCallButton.visibility = View.GONE

        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Tag")
        // With reference counting off, a single release frees the lock no matter how many acquire
        // calls came before.
        wakeLock.setReferenceCounted(false)

        val ringExpandAnimation = AnimationUtils.loadAnimation(this, R.anim.ring_expand)
        val ringShrinkAnimation = AnimationUtils.loadAnimation(this, R.anim.ring_shrink)

        audioManager = this.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // These are read before muteAll further down, so they hold the user's settings from before
        // the fake call changed anything.
        currentRingerMode = audioManager.ringerMode
        currentRingerVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING)
        currentMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)


        // An absent key gives 0 from getLong, the query then finds no row and schedule stays null,
        // so the notification title, name and number below are left unset.
        val scheduleId = intent.extras.getLong("scheduleId")
        schedule = SQLite
                .select()
                .from(SchedulledCallItem::class)
                .where(SchedulledCallItem_Table.id.eq(scheduleId))
                .querySingle()

        // The row is deleted as soon as the call fires; the schedule object already in memory is
        // still used below for name, number and photo.
        schedule?.let {
            val wrapper = FlowManager.getWritableDatabaseForTable(SchedulledCallItem::class.java)
            FlowManager.getModelAdapter(SchedulledCallItem::class.java).delete(it, wrapper)
        }
        // Posted even when no row was found, so subscribers are told to refresh either way.
        EventBus.getDefault().post(UpdateSchedulesEvent())

        // Setup a callback for if the user let's the phone ring too long
        handler.postDelayed(hangUP, hangUpAfter * 1000)

        getSupportActionBar()?.hide()
        // Ensure the application will appear on top of the lock screen and the phone will wake up
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)

        // Add the notification
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val notificationBuilder = NotificationCompat.Builder(this)
        notificationBuilder.setSmallIcon(R.drawable.ic_call)
        notificationBuilder.setOngoing(true)

        schedule?.let {
            // A null or empty name falls back to the unknown string, the same rule used for
            // callerName further down.
            notificationBuilder.setContentTitle(
                    if (it.name.isNullOrEmpty())
                        getString(R.string.unknown)
                    else
                        it.name)
        }
        notificationBuilder.setColor(Color.rgb(4, 137, 209))
        notificationBuilder.setContentText("incoming call")

        val notification = notificationBuilder.build()
        // The ongoing flag keeps the notification from being swiped away, and a later notify or
        // cancel with the same INCOMING_CALL_NOTIFICATION id replaces or removes it.
        notificationManager.notify(NotificationConstants.INCOMING_CALL_NOTIFICATION, notification)

        muteAll()

        setContactImage(true)

        // Local flag shared with the touch listener below through the closure; only the answer
        // branch sets it.
        var callAnswered = false
        //callActionButton listening
        val imageButton = findViewById<ImageButton>(R.id.callActionButton)
        imageButton.setOnTouchListener(object : View.OnTouchListener {
            // Touch-down coordinates (x1, y1) and latest move coordinates (x2, y2), in pixels
            // relative to the button, kept between onTouch calls.
            internal var x1 = 0f
            internal var x2 = 0f
            internal var y1 = 0f
            internal var y2 = 0f


            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val action = event.action
                // Once the call is answered, callAnswered stays true, so no later touch on this
                // button has any effect.
                if (!callAnswered) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        x1 = event.x
                        y1 = event.y

                        // Touch-down reveals the answer, decline and text targets and hides the
                        // idle button and ring animation until the finger lifts.
                        findViewById<ImageView>(R.id.ring).startAnimation(ringExpandAnimation)

                        findViewById<ImageButton>(R.id.callActionAnswer).visibility = View.VISIBLE
                        findViewById<ImageButton>(R.id.callActionDecline).visibility = View.VISIBLE
                        findViewById<ImageButton>(R.id.callActionText).visibility = View.VISIBLE
                        findViewById<ImageButton>(R.id.callActionButton).visibility = View.INVISIBLE
                        findViewById<ImageView>(R.id.callAnimation).visibility = View.INVISIBLE
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        x2 = event.x
                        y2 = event.y

                        // A move more than 200 pixels right of the touch-down point answers, e.g.
                        // x1 = 50 and x2 = 260 gives 60 > 50. The checks run in this order, so a
                        // diagonal swipe past both the right and up thresholds answers.
                        if (x2 - 200 > x1) {
                            callAnswered = true
                            audioManager.ringerMode = AudioManager.RINGER_MODE_SILENT

                            // Cancels the pending ring timeout so an answered call is not cut off
                            // by it.
                            handler.removeCallbacks(hangUP)
                            findViewById<TextView>(R.id.callStatus).text = ""
                            setContactImage(false)
                            stopRinging()
                            findViewById<View>(R.id.callActionLayout).visibility = View.GONE
                            findViewById<View>(R.id.endCallBottom).visibility = View.VISIBLE
                            findViewById<View>(R.id.callDuration).visibility = View.VISIBLE
                            // Timed acquire: the lock releases itself after 1000 ms.
                            wakeLock.acquire(1000)
                            playVoice()

                            // Update the timer in the UI once a second
                            handler.postDelayed(object : Runnable {
                                override fun run() {
                                    // Hours are dropped: secs = 3725 gives remain = 125, shown as
                                    // 02:05. The text shows the count before the increment, and
                                    // the runnable reposts itself every second with nothing here
                                    // stopping it.
                                    val remain = secs % 3600
                                    val mins = remain / 60
                                    val sec = remain % 60
                                    val timeStr = String.format(Locale.US, "%02d:%02d", mins, sec)
                                    secs += 1
                                    findViewById<TextView>(R.id.callDuration).text = timeStr
                                    handler.postDelayed(this, 1000)
                                }
                            }, 10)

                            // postDelayed takes milliseconds, so duration and hangUpAfter count
                            // seconds; after duration seconds the answered call ends on its own,
                            // loading the same banner as the end-call button.
                            handler.postDelayed(object : Runnable {
                                override fun run() {
                                    AppsgeyserSDK.getFullScreenBanner(applicationContext).load("on_start")
                                    finish()
                                }
                            }, duration * 1000)

                        } else if (x2 + 200 < x1) {
                            // Swipes more than 200 pixels left, up or down all just close the
                            // screen.
                            finish()
                        } else if (y2 + 200 < y1) {
                            finish()
                        } else if (y2 - 200 > y1) {
                            finish()
                        }

                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // Lifting or cancelling without crossing a threshold restores the idle
                        // look, with the shrink animation reversing the touch-down expand.
                        findViewById<ImageButton>(R.id.callActionAnswer).visibility = View.INVISIBLE
                        findViewById<ImageButton>(R.id.callActionDecline).visibility = View.INVISIBLE
                        findViewById<ImageButton>(R.id.callActionText).visibility = View.INVISIBLE
                        findViewById<ImageView>(R.id.ring).startAnimation(ringShrinkAnimation)
                        findViewById<ImageButton>(R.id.callActionButton).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.callAnimation).visibility = View.VISIBLE
                    }
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs after this listener.
                return false
            }
        })

        val animCallStatusPulse = AnimationUtils.loadAnimation(applicationContext, R.anim.call_status_pulse)
        findViewById<TextView>(R.id.callStatus).startAnimation(animCallStatusPulse)

        schedule?.let {
            // The formatted number fills the mobile string resource; formatting follows the fixed
            // region code passed here.
            val formatted = PhoneNumberUtils.formatNumber(it.number, "ET")
            findViewById<TextView>(R.id.phoneNumber).text = getString(R.string.mobile, formatted)
            findViewById<TextView>(R.id.callerName).text = if (it.name.isNullOrEmpty())
                getString(R.string.unknown) else it.name
        }

        val ringtoneURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        ringtone = RingtoneManager.getRingtone(applicationContext, ringtoneURI)
        // start playing the ringtone
        ringtone.play()

        // Vibrate the phone
        val vibrationPattern = longArrayOf(1000, 1000, 1000, 1000, 1000)
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Repeat index 0 loops the pattern from its start until the vibration is cancelled;
        // entries alternate pause and vibration, each 1000 ms, starting with a pause.
        vibrator.vibrate(vibrationPattern, 0)

        findViewById<LinearLayout>(R.id.endCallButton).onClick {
            // Ending by hand matches the duration timer's ending, with stopVoice called first.
            stopVoice()
            AppsgeyserSDK.getFullScreenBanner(applicationContext).load("on_start")
            finish()
        }

    }

    override fun onResume() {
        super.onResume()
        // Lifecycle events are forwarded to the ad SDK here and in onPause.
        AppsgeyserSDK.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        AppsgeyserSDK.onPause(this)
    }

    protected fun setContactImage(tint: Boolean) {
        // Nothing changes without a schedule or an image URL, and if ImageUtils returns null the
        // photo already in the view stays.
        schedule?.let {
            val avatar = it.imageUrl
            if (avatar != null) {
                val image = ImageUtils.getImage(avatar)

                if (image != null) {
                    findViewById<ImageView>(R.id.contactPhoto).setImageBitmap(image)
                }
            }
        }

    }

}
