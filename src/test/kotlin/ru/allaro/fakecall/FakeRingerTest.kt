/*
 * Tests of the three fake incoming-call screens (the Android 4, Android 6 and S6 styles), each
 * opened with the id of a stored SchedulledCallItem. They cover caller display, ringtone,
 * vibration and the ongoing notification. They also cover answering, which plays the chosen voice
 * file and counts call time, and declining. A call left unanswered for 30 seconds is a missed
 * call. Other checks look at the call log entries written when the screen is destroyed, and at how
 * volumes, ringer mode and flagged files are handled on teardown. Before every test, soundsOn sets
 * known ring and media volumes so that the restore checks have values to compare with.
 */
package ru.allaro.fakecall

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Vibrator
import android.provider.CallLog
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import java.io.File
import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.util.DataSource

import ru.allaro.fakecall.config.Config
import ru.allaro.fakecall.domain.SchedulledCallItem
import ru.allaro.fakecall.util.NotificationConstants
import ru.allaro.fakecall.util.getAudioDir
import ru.allaro.fakecall.util.getImageDir

class FakeRingerTest : AppTest() {
    /**
     * Every test loops over these classes, so each behaviour must hold for all three styles.
     */
    private val styles = listOf(FakeRingerActivityAndroid4::class.java, FakeRingerActivityAndroid6::class.java, FakeRingerActivityS6::class.java)

    private val notifications get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val vibrator get() = shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)

    private val audio get() = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /** The phone's ring and media volumes are up. */
    @Before
    fun soundsOn() {
        // Flags 0 change the volume without showing UI or playing a sound. Ring 5 and music 8 are
        // the values checked after teardown.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0)
    }

    /** A stored call, and its screen opened as the alarm opens it. */
    private fun ring(screen: Class<out BaseFakeRingerActivity>, item: SchedulledCallItem = SchedulledCallItem(name = "Anna", number = "5550101", soundUrl = "voice.wav")): ActivityController<out BaseFakeRingerActivity> {
        // The row is inserted before the screen opens, because the screen finds its call through
        // the scheduleId extra.
        insert(item)
        // A controller, not the bare activity, is returned so that tests can later run pause, stop
        // and destroy and check what teardown does.
        return open(screen, Intent(app, screen).putExtra("scheduleId", item.id))
    }

    private fun answer(activity: BaseFakeRingerActivity) {
        // The S6 style answers by its receive button. The other two answer by dragging
        // callActionButton 300 pixels to the right.
        if (activity is FakeRingerActivityS6) activity.click(R.id.receive) else swipe(activity, 300f, 0f)
    }

    private fun swipe(activity: BaseFakeRingerActivity, dx: Float, dy: Float) {
        val button = activity.findViewById<View>(R.id.callActionButton)
        // A down at (400, 400) and one move 50 ms later to (400 + dx, 400 + dy). For example, dx =
        // 300 moves to (700, 400). No up is sent, so the screen must act on the move alone.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400f, 400f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 400f + dx, 400f + dy, 0))
    }

    /** The type of each call written to the call log, in order. */
    private fun callLog(): List<Int> = shadowOf(app.contentResolver).insertStatements
            .filter { it.uri == CallLog.Calls.CONTENT_URI }.map { it.contentValues.getAsInteger(CallLog.Calls.TYPE) }

    @Test
    fun ringsWithTheScheduledCaller() {
        Config.init(app)
        // Copies the bundled picture into the image directory, so that the item's imageUrl
        // "anna.png" names a real file there.
        app.assets.open("uploaded_data/anna.png").use { asset -> File(getImageDir(), "anna.png").outputStream().use { asset.copyTo(it) } }
        for (screen in styles) {
            val activity = ring(screen, SchedulledCallItem(name = "Anna", number = "5550101", imageUrl = "anna.png")).get()
            assertEquals(screen.simpleName, "Anna", activity.text(R.id.callerName))
            assertEquals(128, (activity.findViewById<ImageView>(R.id.contactPhoto).drawable as BitmapDrawable).bitmap.width)
            // The number line carries a "Mobile " prefix before the stored number.
            assertTrue(activity.text(R.id.phoneNumber), activity.text(R.id.phoneNumber).startsWith("Mobile 555"))
            // Opening the screen deletes its schedule row, so each stored call rings only once.
            assertTrue(rows(SchedulledCallItem::class.java).isEmpty())
            assertTrue(activity.ringtone.isPlaying)
            assertTrue(vibrator.isVibrating)
            val notification = shadowOf(notifications).getNotification(NotificationConstants.INCOMING_CALL_NOTIFICATION)
            // FLAG_ONGOING_EVENT keeps the incoming-call notification from being dismissed while
            // the screen rings.
            assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        }
    }

    @Test
    fun answeredCallPlaysTheVoiceAndCountsItsTime() {
        // Each style is tried with both ways of ending: the end button, or waiting until the call
        // ends by itself.
        for (screen in styles) for (endButton in listOf(true, false)) {
            val controller = ring(screen)
            val activity = controller.get()
            answer(activity)
            assertFalse(activity.ringtone.isPlaying)
            assertFalse(vibrator.isVibrating)
            assertTrue(activity.voice!!.isPlaying)
            Config.init(app)
            // The voice is the item's soundUrl, "voice.wav", resolved inside getAudioDir().
            assertEquals(DataSource.toDataSource(app, Uri.fromFile(File(getAudioDir(), "voice.wav"))), shadowOf(activity.voice).dataSource)
            idle(Duration.ofMillis(10))
            // The timer reads 00:00 at 10 ms and 00:01 after one more second, so it ticks in whole
            // seconds as mm:ss.
            assertEquals("00:00", activity.text(R.id.callDuration))
            idle(Duration.ofSeconds(1))
            assertEquals("00:01", activity.text(R.id.callDuration))
            // Thirty seconds of idle must also end an answered call.
            if (endButton) activity.click(R.id.endCallButton) else idle(Duration.ofSeconds(30))
            assertTrue(activity.isFinishing)
            controller.pause().stop().destroy()
            // The log entry and the notification removal are checked after teardown. An answered
            // call is logged as incoming.
            assertEquals(CallLog.Calls.INCOMING_TYPE, callLog().last())
            assertTrue(shadowOf(notifications).getNotification(NotificationConstants.INCOMING_CALL_NOTIFICATION) == null)
        }
    }

    @Test
    fun declinedOrUnansweredCallCloses() {
        for (screen in styles) {
            // The S6 style declines by its reject button. The other styles decline by swiping
            // left, up or down, since a swipe to the right answers.
            val gestures: List<(BaseFakeRingerActivity) -> Unit> = if (screen == FakeRingerActivityS6::class.java)
                listOf { it.click(R.id.reject) }
            else
                listOf({ swipe(it, -300f, 0f) }, { swipe(it, 0f, -300f) }, { swipe(it, 0f, 300f) })
            for (decline in gestures) {
                val controller = ring(screen)
                decline(controller.get())
                assertTrue(screen.simpleName, controller.get().isFinishing)
                // The count is taken before teardown and compared after it, so a declined call
                // must add no call log entry while the screen is destroyed.
                val logged = callLog().size
                controller.pause().stop().destroy()
                assertEquals(logged, callLog().size)
            }

            // An empty name is shown as "Unknown".
            val controller = ring(screen, SchedulledCallItem(name = "", number = "5550199"))
            assertEquals("Unknown", controller.get().text(R.id.callerName))
            // Still ringing at 28 seconds and closed by 30, so an unanswered call gives up between
            // the two.
            idle(Duration.ofSeconds(28))
            assertFalse(controller.get().isFinishing)
            idle(Duration.ofSeconds(2))
            assertTrue(controller.get().isFinishing)
            controller.pause().stop().destroy()
            // The timeout is logged as missed, and the missed-call notification uses the same
            // "Unknown" title.
            assertEquals(CallLog.Calls.MISSED_TYPE, callLog().last())
            val missed = shadowOf(notifications).getNotification(NotificationConstants.MISSED_CALL_NOTIFICATION)
            assertEquals("Unknown", missed.extras.getString(Notification.EXTRA_TITLE))
        }
    }

    @Test
    fun closedScreenPutsSoundsBackAndDeletesOnlyFilesFlaggedForDeletion() {
        Config.init(app)
        val picture = File(getImageDir(), "picture.png").apply { writeBytes(ByteArray(16)) }
        val voice = File(getAudioDir(), "voice.wav").apply { writeBytes(ByteArray(16)) }
        val controller = ring(FakeRingerActivityAndroid6::class.java,
                SchedulledCallItem(name = "Anna", number = "5550101", imageUrl = "picture.png", soundUrl = "voice.wav", deleteImage = true, deleteAudio = null))
        // Ringing mutes the media stream that soundsOn set to 8.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        answer(controller.get())
        // Answering silences the ringer while the voice plays.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.ringerMode)
        controller.pause().stop().destroy()
        // Destroying the screen restores the normal ringer mode and both volumes set in soundsOn.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.ringerMode)
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING))
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // Only the image is deleted, because only its flag is true.
        assertFalse(picture.exists())
        assertTrue(voice.exists())
    }
}
