/*
 * Shows a simulated incoming-call screen for one stored schedule, then plays the answered call or
 * closes. onCreate loads the schedule by the "scheduleId" extra, deletes it from the database and
 * announces the change, then saves the ringer mode and volumes and starts the ringtone, vibration,
 * notification and auto-hang-up timer. A touch listener on the answer button turns swipe distance
 * into answer or decline. Answering cancels the hang-up timer, stops ringing, starts the call
 * voice and a per-second duration counter, and schedules a banner load plus finish after
 * `duration` seconds.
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
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.appsgeyser.sdk.AppsgeyserSDK
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.kotlinextensions.from
import com.raizlabs.android.dbflow.sql.language.SQLite

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk25.coroutines.onClick

import java.util.Locale

import ru.allaro.fakecall.domain.SchedulledCallItem
import ru.allaro.fakecall.domain.SchedulledCallItem_Table
import ru.allaro.fakecall.event.UpdateSchedulesEvent
import ru.allaro.fakecall.util.ImageUtils
import ru.allaro.fakecall.util.NotificationConstants

class FakeRingerActivityAndroid6 : BaseFakeRingerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_android_60x_receive)
        // заставка
        var callAnimation = findViewById<ImageView>(R.id.callAnimation)
        // The frame animation is set as the view's background, so the cast below reads it back
        // from `background` before starting it.
        callAnimation.setBackgroundResource(R.drawable.android4_call_anim)
        var callFrameAnimation = callAnimation.background as AnimationDrawable
        callFrameAnimation.start()

        //hide the end call button until the call is answered
        var endCallButton = findViewById<ImageButton>(R.id.endCall)
        endCallButton.visibility = View.GONE

        //get wake lock
        var powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // The wake lock is only created here; it is acquired only when the call is answered, for
        // 1000 ms.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Tag")
        //Ensures wake lock ref count is 0.
        wakeLock.setReferenceCounted(false)

        val ringExpandAnimation = AnimationUtils.loadAnimation(this, R.anim.ring_expand)
        val ringShrinkAnimation = AnimationUtils.loadAnimation(this, R.anim.ring_shrink)

        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager


        currentRingerMode = audioManager.ringerMode
        currentRingerVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING)
        currentMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

        // The schedule id is read first because everything shown below (name, number, photo) comes
        // from this row.
        var scheduleId: Long = intent.extras.getLong("scheduleId")
        // querySingle yields null when no row matches, so every later use of `schedule` goes
        // through `?.let` and simply skips the caller details.
        schedule = SQLite.select().from(SchedulledCallItem::class).where(SchedulledCallItem_Table.id.eq(scheduleId)).querySingle()

        // The row is deleted as soon as it is loaded, so each schedule rings at most once; the
        // in-memory object is still used for the name, number and photo afterwards.
        schedule?.let {
            val databaseWrapper = FlowManager.getWritableDatabaseForTable(SchedulledCallItem::class.java)
            val modelAdapter = FlowManager.getModelAdapter(SchedulledCallItem::class.java)
            modelAdapter.delete(it, databaseWrapper)
        }
        // Posted even when no row was found, so subscribers listening for UpdateSchedulesEvent
        // reload their schedule list either way.
        EventBus.getDefault().post(UpdateSchedulesEvent())

        // hangUpAfter is in seconds and postDelayed takes milliseconds, so it is multiplied by
        // 1000; this runnable is removed again if the call is answered.
        handler.postDelayed(hangUP, hangUpAfter * 1000)

        getSupportActionBar()?.hide()

        // Show over the lock screen and turn the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)

        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val notificationBuilder = NotificationCompat.Builder(this)
        notificationBuilder.setSmallIcon(R.drawable.ic_call)
        notificationBuilder.setOngoing(true)

        schedule?.let {
            // An empty or null name falls back to the "unknown" string, the same rule used for the
            // caller name text further down.
            notificationBuilder.setContentTitle(if (it.name.isNullOrEmpty()) getString(R.string.unknown) else it.name )
        }
        notificationBuilder.setColor(Color.rgb(4, 137, 209))
        notificationBuilder.setContentText("incoming call")
        notificationManager.notify(NotificationConstants.INCOMING_CALL_NOTIFICATION, notificationBuilder.build())


        // Called after the ringer mode and both stream volumes were saved above.
        muteAll()

        setContactImage(true)

        var callAnswered = false

        // Set the touch listner on the answer button
        findViewById<ImageButton>(R.id.callActionButton).setOnTouchListener(
                object : View.OnTouchListener {
                    // Touch-down coordinates (x1, y1) and the latest move position (x2, y2) are
                    // compared on each move event to detect a swipe of more than 200 pixels.
                    internal var x1 = 0f
                    internal var x2 = 0f
                    internal var y1 = 0f
                    internal var y2 = 0f

                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        // Once the call is answered, all later touches on this button are ignored,
                        // so the accept branch cannot run twice.
                        if (!callAnswered) {
                            when (event.action) {
                                // Pressing reveals the answer, decline and text targets and hides
                                // the button and the idle call animation; releasing or cancelling
                                // undoes exactly these changes.
                                MotionEvent.ACTION_DOWN -> {
                                    x1 = event.x
                                    y1 = event.y
                                    findViewById<ImageView>(R.id.ring).startAnimation(ringExpandAnimation)
                                    findViewById<ImageButton>(R.id.callActionAnswer).visibility = View.VISIBLE
                                    findViewById<ImageButton>(R.id.callActionDecline).visibility = View.VISIBLE
                                    findViewById<ImageButton>(R.id.callActionText).visibility = View.VISIBLE
                                    findViewById<ImageButton>(R.id.callActionButton).visibility = View.INVISIBLE
                                    findViewById<ImageView>(R.id.callAnimation).visibility = View.INVISIBLE
                                }


                                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                                    findViewById<ImageButton>(R.id.callActionAnswer).visibility = View.INVISIBLE
                                    findViewById<ImageButton>(R.id.callActionDecline).visibility = View.INVISIBLE
                                    findViewById<ImageButton>(R.id.callActionText).visibility = View.INVISIBLE
                                    findViewById<ImageView>(R.id.ring).startAnimation(ringShrinkAnimation)
                                    findViewById<ImageButton>(R.id.callActionButton).visibility = View.VISIBLE
                                    findViewById<ImageView>(R.id.callAnimation).visibility = View.VISIBLE
                                }
                                MotionEvent.ACTION_MOVE -> {
                                    x2 = event.x
                                    y2 = event.y
                                    //right for accept call
                                    if (x2 - 200 > x1) {
                                        callAnswered = true
                                        // Silences the ringer before stopRinging, and removes the
                                        // pending hang-up so the auto-close timer cannot end an
                                        // answered call.
                                        audioManager.ringerMode = AudioManager.RINGER_MODE_SILENT
                                        handler.removeCallbacks(hangUP)
                                        findViewById<TextView>(R.id.callStatus).text = ""
                                        setContactImage(false)
                                        stopRinging()
                                        findViewById<FrameLayout>(R.id.callActionLayout).visibility = View.GONE
                                        findViewById<RelativeLayout>(R.id.endCallButton).visibility = View.VISIBLE
                                        findViewById<TextView>(R.id.callDuration).visibility = View.VISIBLE
                                        // The timeout form releases the lock by itself after one
                                        // second, so no explicit release is needed here.
                                        wakeLock.acquire(1000)
                                        playVoice()
                                        handler.postDelayed( object : Runnable {
                                            override fun run() {
                                                // secs counts elapsed seconds; the remainder by 3600
                                                // drops whole hours, so the text wraps after 59:59.
                                                // Example: secs = 125 gives min = 2, sec = 5 and
                                                // shows "02:05".
                                                val min:Long = secs % 3600 / 60
                                                val sec:Long = secs % 60
                                                val timeStr:String = String.format(Locale.US, "%02d:%02d", min, sec)
                                                secs++
                                                findViewById<TextView>(R.id.callDuration).text = timeStr
                                                // Reposts itself every second on the same handler,
                                                // so the counter keeps running until the activity
                                                // finishes.
                                                handler.postDelayed(this, 1000)
                                            }
                                        }, 10)
                                        handler.postDelayed( object : Runnable {
                                            override fun run() {
                                                // Ends the answered call automatically after
                                                // `duration` seconds, loading the full-screen banner
                                                // first, as the end-call button does.
                                                AppsgeyserSDK.getFullScreenBanner(applicationContext).load("on_start")
                                                finish()
                                            }
                                        }, duration*1000)

                                    }
                                    //left for decline call
                                    else if (x2 + 200 < x1) {
                                        // Decline (swipe left by more than 200 pixels) closes the
                                        // screen at once, without playing the voice or loading a
                                        // banner.
                                        finish()
                                    }
                                    // swipe up closes the call
                                    else if (y2 + 200 < y1) {
                                        finish()
                                    }
                                    // swipe down closes the call
                                    else if (y2 - 200 > y1) {
                                        finish()
                                    }

                                }
                            }
                        }
                        // Returning false leaves the event unconsumed for the button's own
                        // handling.
                        return false
                    }
                })


        val animCallStatusPulse = AnimationUtils.loadAnimation(applicationContext,
                R.anim.call_status_pulse)

        findViewById<TextView>(R.id.callStatus).startAnimation(animCallStatusPulse)

        schedule?.let{
            // Only runs when a schedule row was found; otherwise the number and name views keep
            // their layout defaults.
            val phoneNumber = PhoneNumberUtils.formatNumber(it.number, "ET")
            findViewById<TextView>(R.id.phoneNumber).text = getString(R.string.mobile, phoneNumber)
            findViewById<TextView>(R.id.callerName).text = if (it.name.isNullOrEmpty()) getString(R.string.unknown) else it.name
        }

        val ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        // Uses the device's default ringtone; this is the ringtone that stopRinging is expected to
        // stop when the call is answered.
        ringtone = RingtoneManager.getRingtone(applicationContext, ringtoneUri)
        ringtone.play()


        val pattern = longArrayOf(1000, 1000, 1000, 1000, 1000)
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // The pattern alternates one-second waits and one-second vibrations, and repeat index 0
        // loops it from the start until the vibrator is cancelled.
        vibrator.vibrate(pattern, 0)

        // Ends the answered call by hand, stopping the voice before finishing and loading the same
        // banner as the timed end.
        findViewById<RelativeLayout>(R.id.endCallButton).onClick {
            stopVoice()
            AppsgeyserSDK.getFullScreenBanner(applicationContext).load("on_start")
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Forwards the lifecycle to the ad SDK, paired with onPause below.
        AppsgeyserSDK.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        AppsgeyserSDK.onPause(this)
    }

    /**
     * Looks up a contact photo from the schedule's imageUrl and shows it only when ImageUtils
     * returns a bitmap; with no schedule, no URL or no bitmap, the layout's photo stays unchanged.
     */
    protected fun setContactImage(tint: Boolean) {
        var photoUrl: String? = this.schedule?.imageUrl

        photoUrl?.let {
            val bitmap = ImageUtils.getImage(photoUrl)
            bitmap?.let{
                findViewById<ImageView>(R.id.contactPhoto).setImageBitmap(bitmap)
            }
        }


    }
}
