/*
 * Base for the app's Robolectric tests, which drive the real screens as a user would. Before each
 * test it resets Config and the EventBus. Its helpers open screens, follow the activities the app
 * starts, fill and submit the schedule form and answer dialogs. Others read rows straight from the
 * DBFlow tables and alarms from the shadow AlarmManager. Helpers that start screens or press
 * buttons call idle afterwards, so work posted to the main looper has run before the test checks
 * anything.
 */
package ru.allaro.fakecall

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.Application
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.kotlinextensions.from
import com.raizlabs.android.dbflow.sql.language.SQLite

import java.time.Duration

import org.greenrobot.eventbus.EventBus
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

import ru.allaro.fakecall.config.Config

/**
 * Each test starts as a new process of the app would: FakeCallApp has run, Config has not read
 * settings.json yet and nothing listens on the event bus.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun newProcess() {
        // Reflection clears Config's private static initFinished, so the next Config.init reads
        // settings.json again.
        Config::class.java.getDeclaredField("initFinished").apply { isAccessible = true }.setBoolean(null, false)
        // Nulling EventBus's static defaultInstance makes the next getDefault build a new bus with
        // no subscribers left from earlier tests.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // The phone plays any sound file it is given: its ringtone and the contacts' voices.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
    }

    /**
     * Runs the main-looper tasks due within duration and moves the clock forward; ZERO runs only
     * what is due now, and a longer duration lets a screen's delayed callbacks fire.
     */
    fun idle(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /** MainActivity opened with the storage permission granted. */
    fun startMain(): MainActivity {
        // The grant comes before the build, so MainActivity finds it as it starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Drops the activities MainActivity started while opening, so follow sees only those the
        // test itself causes.
        shadowOf(app).clearNextStartedActivities()
        return activity
    }

    /**
     * setup takes the screen through its start-up until it is visible, and idle then runs what it
     * posted.
     */
    fun <T : Activity> open(screen: Class<T>, intent: Intent = Intent(app, screen)): ActivityController<T> =
            Robolectric.buildActivity(screen, intent).setup().also { idle() }

    fun <T : Activity> launch(screen: Class<T>, intent: Intent = Intent(app, screen)): T = open(screen, intent).get()

    /** The activity that the app started last, opened with the intent it was started with. */
    fun <T : Activity> follow(screen: Class<T>): T {
        // nextStartedActivity takes the oldest start not yet consumed, so repeated calls to follow
        // walk through the app's starts in order.
        val intent = shadowOf(app).nextStartedActivity
        assert(intent.component?.className == screen.name) { "started ${intent.component}" }
        // The screen is built with that same intent, extras included.
        return launch(screen, intent)
    }

    /**
     * Every row of the table, read straight from the database.
     */
    fun <T : Any> rows(table: Class<T>): List<T> = (SQLite.select() from table.kotlin).queryList()

    fun <T : Any> insert(row: T): T {
        // Writes through the table's model adapter, without the screens, to set up test data.
        FlowManager.getModelAdapter(row.javaClass).insert(row, FlowManager.getWritableDatabaseForTable(row.javaClass))
        return row
    }

    /** The title of each row a tab's list shows. */
    fun titles(list: RecyclerView): List<String> =
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /**
     * performClick runs the listener at once; work it posts waits for idle.
     */
    fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Sets the text directly, without key events.
     */
    fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    val alarms: List<ShadowAlarmManager.ScheduledAlarm>
        get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms

    /** The intent an alarm delivers. */
    val ShadowAlarmManager.ScheduledAlarm.intent: Intent get() = shadowOf(operation).savedIntent

    /** Picks a time in the time picker that the schedule screen shows, and confirms it. */
    fun pickTime(hour: Int, minute: Int) {
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        // The hour is 0 to 23, so 19 and 30 means 7:30 PM.
        picker.updateTime(hour, minute)
        // The positive button delivers the time to the screen's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** Fills the schedule screen, opened by the intent given, and presses its schedule button. */
    fun schedule(name: String, number: String, hour: Int?, minute: Int = 0, text: String = "", isSms: Boolean = false,
                 intent: Intent = Intent(app, CreateEditScheduleActivity::class.java).putExtra("isSms", isSms)): CreateEditScheduleActivity {
        val screen = launch(CreateEditScheduleActivity::class.java, intent)
        screen.type(R.id.nameInput, name)
        screen.type(R.id.numberInput, number)
        screen.type(R.id.textInput, text)
        // With hour null the picker is never opened and the screen keeps the time it starts with.
        if (hour != null) {
            screen.click(R.id.timeInput)
            pickTime(hour, minute)
        }
        screen.click(R.id.scheduleCall)
        // Lets the work the schedule button posted finish before the caller checks alarms or rows.
        idle()
        return screen
    }

    /** Presses a button of the dialog shown last. */
    fun answerDialog(button: Int) = (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()

    /**
     * null when no dialog was shown or it has no message.
     */
    fun latestDialogMessage(): String? =
            (ShadowAlertDialog.getLatestDialog() as AlertDialog?)?.let { shadowOf(it).message?.toString() }
}
