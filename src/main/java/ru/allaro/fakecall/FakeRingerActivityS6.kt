/*
 * Runs a full-screen fake incoming-call screen styled after a phone dialer, driven by a stored
 * schedule row chosen by the intent's "scheduleId". onCreate reads that row, deletes it, shows
 * caller details and an ongoing notification, and then starts a ringtone and vibration. If the
 * call is not answered, a delayed hang-up task ends it. Answering cancels that task, swaps to the
 * in-call layout, plays a voice, counts up a duration label and finishes after `duration` seconds.
 * Timers, audio and wake-lock state come from BaseFakeRingerActivity.
 */
package ru.allaro.fakecall

import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.media.RingtoneManager
import android.os.Bundle
import android.os.PowerManager
import android.os.Vibrator
import android.support.v4.app.NotificationCompat
import android.telephony.PhoneNumberUtils
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.appsgeyser.sdk.AppsgeyserSDK
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.kotlinextensions.from
import com.raizlabs.android.dbflow.sql.language.SQLite
import ru.allaro.fakecall.domain.SchedulledCallItem
import ru.allaro.fakecall.domain.SchedulledCallItem_Table
import ru.allaro.fakecall.event.UpdateSchedulesEvent
import ru.allaro.fakecall.util.ImageUtils
import ru.allaro.fakecall.util.NotificationConstants

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk25.coroutines.onClick

import java.util.Locale

class FakeRingerActivityS6: BaseFakeRingerActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_samsung_s6)
        // The screen starts with the answer/reject controls shown and the in-call controls hidden.
        // The receive handler below swaps the two.
        findViewById<RelativeLayout>(R.id.receiveLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.endcallLayout).visibility = View.GONE
        // Rejecting and ending an answered call do the same three steps: stop the voice, load the
        // full-screen banner, then close the activity.
        findViewById<ImageView>(R.id.reject).onClick({
            stopVoice()
            AppsgeyserSDK.getFullScreenBanner(applicationContext).load("on_start")
            finish()
        })

        findViewById<ImageView>(R.id.endCallButton).onClick({
            stopVoice()
            AppsgeyserSDK.getFullScreenBanner(applicationContext).load("on_start")
            finish()
        })

        findViewById<ImageView>(R.id.receive).onClick {
            findViewById<RelativeLayout>(R.id.receiveLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.endcallLayout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.incomingCall).visibility = View.GONE
            // Silencing the ringer and removing the pending hangUP task keep the unanswered-call
            // timeout from closing the screen once the call is answered.
            audioManager.ringerMode = AudioManager.RINGER_MODE_SILENT
            handler.removeCallbacks(hangUP)
            setContactImage(false)
            stopRinging()
            // wakeLock is first assigned further down in onCreate, so it already exists when a
            // click arrives. The argument is a 1000 ms timeout.
            wakeLock.acquire(1000)
            playVoice()

            // Updates the call duration label once per second
            handler.postDelayed(object : Runnable {
                override fun run() {
                    // The label is formatted before secs is incremented. For example, secs = 125
                    // gives min = 2 and seconds = 5, shown as "02:05".
                    val min = secs % 3600 / 60
                    val seconds = secs % 60
                    val dur = String.format(Locale.US, "%02d:%02d", min, seconds)
                    secs++
                    findViewById<TextView>(R.id.callDuration).text = dur
                    // The Runnable reposts itself every second and keeps ticking until something
                    // removes it from the handler.
                    handler.postDelayed(this, 1000)
                }
            }, 10)

            // Ends the answered call automatically. duration is in seconds, so 30 gives a 30000 ms
            // delay.
            handler.postDelayed(object : Runnable {
                override fun run() {
                    AppsgeyserSDK.getFullScreenBanner(applicationContext).load("on_start")
                    finish()
                }
            }, duration * 1000)
        }

        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Tag")
        // Because the lock is not reference-counted, a single release drops it no matter how many
        // times it was acquired.
        wakeLock.setReferenceCounted(false)

        AnimationUtils.loadAnimation(this, R.anim.ring_expand)
        AnimationUtils.loadAnimation(this, R.anim.ring_shrink)


        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Captures the ringer mode and both stream volumes before muteAll below changes the audio
        // state.
        this.currentRingerMode = audioManager.ringerMode
        this.currentRingerVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING)
        this.currentMediaVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)

        val scheduleId = intent.extras.getLong("scheduleId")
        schedule = SQLite.select()
                .from(SchedulledCallItem::class)
                .where(SchedulledCallItem_Table.id.eq(scheduleId))
                .querySingle()

        // The row is read first and then deleted, so each scheduled call fires once. The in-memory
        // schedule still supplies the name, number and image.
        schedule?.let {
            val databaseWrapper = FlowManager.getWritableDatabaseForTable(SchedulledCallItem::class.java)
            FlowManager.getModelAdapter(SchedulledCallItem::class.java).delete(it, databaseWrapper)
        }
        // Tells subscribers the stored schedules changed. It is posted even when no row matched
        // the id.
        EventBus.getDefault().post(UpdateSchedulesEvent())

        // Unanswered-call timeout. hangUpAfter is in seconds and converted to milliseconds for
        // postDelayed.
        handler.postDelayed(hangUP, hangUpAfter * 1000)


        supportActionBar?.hide()
        // Show the activity over the lock screen and turn the screen on.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)

        this.notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = NotificationCompat.Builder(this)
        builder.setSmallIcon(R.drawable.ic_call)
        builder.setOngoing(true)
        schedule?.let {
            builder.setContentTitle(if (it.name.isNullOrEmpty()) getString(R.string.unknown) else it.name)
        }
        builder.setColor(Color.rgb(4, 137, 209))
        builder.setContentText("incoming call")
        // The notification is ongoing, so the user cannot swipe it away. If no schedule was found,
        // it has no title.
        this.notificationManager.notify(NotificationConstants.INCOMING_CALL_NOTIFICATION, builder.build())


        muteAll()
        setContactImage(true)
        schedule?.let {
            // When the name is null or empty, the caller name falls back to the unknown string.
            val formattedNumber = PhoneNumberUtils.formatNumber(it.number, "ET")
            findViewById<TextView>(R.id.phoneNumber).text = getString(R.string.mobile, formattedNumber)
            findViewById<TextView>(R.id.callerName).text = if (it.name.isNullOrEmpty()) getString(R.string.unknown) else it.name
        }

        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        ringtone = RingtoneManager.getRingtone(applicationContext, soundUri)
        ringtone.play()

        // With repeat index 0 the pattern loops: wait 1 s, vibrate 1 s, wait 1 s, vibrate 1 s,
        // wait 1 s, then start again with another wait. Each wrap therefore leaves a 2 s silent
        // gap.
        val pattern = longArrayOf(1000, 1000, 1000, 1000, 1000)
        this.vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(pattern, 0)


    }

    override fun onResume() {
        super.onResume()
        AppsgeyserSDK.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        AppsgeyserSDK.onPause(this)
    }

    /**
     * Does nothing if the schedule, its imageUrl or the decoded bitmap is null, so the photo from
     * the layout stays in place.
     */
    protected fun setContactImage(tint: Boolean) {
        schedule?.imageUrl?.let {
            val image = ImageUtils.getImage(it)
            if (image!=null) {
                findViewById<ImageView>(R.id.contactPhoto).setImageBitmap(image)
            }

        }
    }
}
