/*
 * Base of the fake incoming-call screens, which keep the shown call, its timers and its sound
 * here. If nobody answers, hangUP logs a missed call, posts a notification and closes the screen;
 * once answered, playVoice plays the schedule's sound while secs counts. onDestroy is the one exit
 * path: it cancels timers, stops all sound and restores the saved audio settings. It also logs an
 * answered call with its length and deletes the call's one-off files. The lateinit services and
 * the saved ringer mode and volumes must be set before onDestroy, which reads them.
 */
package ru.allaro.fakecall

import android.app.NotificationManager
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.Ringtone
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.Vibrator
import android.provider.CallLog
import android.support.v4.app.NotificationCompat
import android.support.v7.app.AppCompatActivity

import java.io.File

import ru.allaro.fakecall.config.Config
import ru.allaro.fakecall.domain.SchedulledCallItem
import ru.allaro.fakecall.util.NotificationConstants
import ru.allaro.fakecall.util.addCallToLog
import ru.allaro.fakecall.util.getAudioDir
import ru.allaro.fakecall.util.getImageDir

/**
 * What the three incoming-call screens share: the scheduled call on show, its ringing, voice and
 * timers, and the phone's sound settings, which are put back when the screen closes.
 */
abstract class BaseFakeRingerActivity : AppCompatActivity() {

    /**
     * The call being shown; null leaves the log entries with an empty number and the notification
     * titled unknown.
     */
    var schedule: SchedulledCallItem? = null

    /**
     * Main-looper handler for hangUP and any other timers; onDestroy clears everything posted to
     * it, so no timer outlives the screen.
     */
    val handler = Handler(Looper.getMainLooper())

    /** Seconds an unanswered call rings before it hangs up. */
    var hangUpAfter: Long = 30

    /** Seconds an answered call lasts. */
    var duration: Long = 30

    /** Seconds counted since the call was answered; 0 while it is not. */
    var secs: Long = 0

    lateinit var wakeLock: PowerManager.WakeLock
    /**
     * audioManager, notificationManager, ringtone and vibrator must be assigned before onDestroy
     * runs: it uses each one, and reading an unassigned lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var audioManager: AudioManager
    /**
     * onDestroy applies whatever these three hold, so they must carry the settings as they were
     * before the screen changed them; both volumes start at 0.
     */
    var currentRingerMode = AudioManager.RINGER_MODE_NORMAL
    var currentRingerVolume = 0
    var currentMediaVolume = 0
    lateinit var notificationManager: NotificationManager
    lateinit var ringtone: Ringtone
    lateinit var vibrator: Vibrator

    /** The schedule's sound while it plays. */
    var voice: MediaPlayer? = null

    /**
     * The call was not answered: it goes to the call log and to a notification as missed, and the
     * screen closes.
     */
    val hangUP = Runnable {
        // A missed call has duration 0 and the current time as its time.
        addCallToLog(contentResolver, schedule?.number ?: "", 0, CallLog.Calls.MISSED_TYPE, System.currentTimeMillis())
        val notificationBuilder = NotificationCompat.Builder(this)
        notificationBuilder.setSmallIcon(R.drawable.ic_call)
        // A null or empty name shows the unknown string instead.
        notificationBuilder.setContentTitle(if (schedule?.name.isNullOrEmpty()) getString(R.string.unknown) else schedule?.name)
        notificationBuilder.setContentText("missed call")
        notificationBuilder.setAutoCancel(true)
        notificationManager.notify(NotificationConstants.MISSED_CALL_NOTIFICATION, notificationBuilder.build())
        // Closing runs onDestroy, which puts the audio settings back.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An alarm starts this screen, maybe in a process where MainActivity never ran, and the
        // image and audio dirs are read through Config.
        Config.init(applicationContext)
    }

    /**
     * Silences media, so that no other sound breaks into the call; the ringtone plays on the ring
     * stream and the voice on the call stream.
     */
    fun muteAll() {
        // Flag 0 changes the volume without showing the volume panel; onDestroy puts
        // currentMediaVolume back.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
    }

    fun stopRinging() {
        ringtone.stop()
        vibrator.cancel()
    }

    /**
     * Plays the schedule's sound file from the audio dir, on the call stream, if it has one that
     * plays.
     */
    fun playVoice() {
        val soundUrl = schedule?.soundUrl
        // With no sound picked (null or empty name), voice stays null and stopVoice has nothing to
        // release.
        if (soundUrl.isNullOrEmpty()) return
        val attributes = AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_VOICE_CALL).build()
        // MediaPlayer.create gives null when the file cannot be prepared, and the ?. call then
        // skips start.
        voice = MediaPlayer.create(this, Uri.fromFile(File(getAudioDir(), soundUrl)), null, attributes, audioManager.generateAudioSessionId())
        voice?.start()
    }

    fun stopVoice() {
        // release frees the player whether it is playing or not; clearing the field makes a second
        // call do nothing.
        voice?.release()
        voice = null
    }

    override fun onDestroy() {
        // Timers go first, so hangUP cannot fire, log a missed call and finish again while the
        // screen is closing.
        handler.removeCallbacksAndMessages(null)
        stopRinging()
        stopVoice()
        notificationManager.cancel(NotificationConstants.INCOMING_CALL_NOTIFICATION)
        audioManager.ringerMode = currentRingerMode
        audioManager.setStreamVolume(AudioManager.STREAM_RING, currentRingerVolume, 0)
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentMediaVolume, 0)
        // Only an answered call is logged here, and its start is now minus its length: secs 45
        // logs a 45-second incoming call that began 45000 ms ago.
        if (secs > 0) {
            addCallToLog(contentResolver, schedule?.number ?: "", secs, CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - secs * 1000)
        }
        schedule?.let {
            // A file picked for this call alone goes with it; null counts as not set.
            if (it.deleteImage == true && !it.imageUrl.isNullOrEmpty()) File(getImageDir(), it.imageUrl).delete()
            if (it.deleteAudio == true && !it.soundUrl.isNullOrEmpty()) File(getAudioDir(), it.soundUrl).delete()
        }
        super.onDestroy()
    }
}
