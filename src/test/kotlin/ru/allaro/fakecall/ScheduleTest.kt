/*
 * Tests of scheduling calls and messages. The schedule screen stores a SchedulledCallItem or
 * SchedulledSMSItem and sets one alarm 5 seconds after the chosen time. The alarm is aimed at a
 * ringer activity for a call or at NotificationPublisher for an SMS, and carries the row id.
 * Incomplete input shows an error and stores nothing. On the main screen, page 1 lists calls and
 * page 2 lists messages, both sorted by time. A cancel needs confirmation, the add button opens
 * the screen in the page's mode, and an edit replaces the row with a new one. The settings
 * layoutType decides which ringer class later alarms start.
 */
package ru.allaro.fakecall

import android.content.DialogInterface
import android.support.v4.view.ViewPager
import android.support.v7.preference.ListPreference
import android.support.v7.widget.RecyclerView
import android.view.View

import java.util.Calendar

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

import ru.allaro.fakecall.domain.ScheduledItem
import ru.allaro.fakecall.domain.SchedulledCallItem
import ru.allaro.fakecall.domain.SchedulledSMSItem

class ScheduleTest : AppTest() {

    private fun MainActivity.list(page: Int): RecyclerView {
        // Switching pages and idling gives the page's fragment its view. Page 1 gives the call
        // list, and any other page gives the SMS list.
        findViewById<ViewPager>(R.id.pager).currentItem = page
        idle()
        val fragment = if (page == 1) scheduledCallFragment else scheduledSmsFragment
        return fragment.view!!.findViewById(R.id.list)
    }

    /**
     * The hour in the default time zone, from 0 to 23.
     */
    private fun hourOf(item: ScheduledItem) = Calendar.getInstance().apply { time = item.date }.get(Calendar.HOUR_OF_DAY)

    @Test
    fun scheduledCallRingsFiveSecondsAfterItsTime() {
        val screen = schedule("Anna", "5550101", 14, 5)
        assertTrue(screen.isFinishing)
        // 14:05 is shown in 12-hour form as "02:05 PM".
        assertEquals("02:05 PM", screen.text(R.id.timeInput))
        val item = rows(SchedulledCallItem::class.java).single()
        val alarm = alarms.single()
        // The alarm is set 5000 ms after the stored date.
        assertEquals(item.date!!.time + 5000, alarm.triggerAtTime)
        assertEquals(item.id, alarm.intent.getLongExtra("scheduleId", 0))

        alarm.operation!!.send()
        // With the default layoutType the alarm opens the Android 6 style screen.
        val ringer = follow(FakeRingerActivityAndroid6::class.java)
        assertEquals("Anna", ringer.text(R.id.callerName))
    }

    @Test
    fun scheduledSmsAlarmGoesToNotificationPublisher() {
        schedule("Anna", "5550101", 9, 30, text = "Call me", isSms = true)
        val item = rows(SchedulledSMSItem::class.java).single()
        assertEquals("Call me", item.text)
        val alarm = alarms.single()
        assertEquals(item.date!!.time + 5000, alarm.triggerAtTime)
        // An SMS alarm targets the NotificationPublisher receiver, not an activity.
        assertEquals(NotificationPublisher::class.java.name, alarm.intent.component!!.className)
        assertEquals(item.id, alarm.intent.getLongExtra(NotificationPublisher.SCHEDULED_ID, 0))
    }

    @Test
    fun incompleteScheduleShowsItsErrorAndStoresNothing() {
        // Both fields empty gives the name-or-number error, and a null time gives the time error.
        // A number alone passes that check, so the SMS case with no text reaches the text error.
        val cases = listOf<Pair<() -> CreateEditScheduleActivity, String>>(
                { schedule("", "", 10) } to "Name or Number is required",
                { schedule("Anna", "", null) } to "Time is required",
                { schedule("", "5550101", 10, isSms = true) } to "Text is required")
        for ((fill, error) in cases) {
            assertFalse(fill().isFinishing)
            assertEquals(error, latestDialogMessage())
        }
        // None of the refused attempts wrote a row or set an alarm.
        assertTrue(rows(SchedulledCallItem::class.java).isEmpty() && rows(SchedulledSMSItem::class.java).isEmpty())
        assertTrue(alarms.isEmpty())
    }

    @Test
    fun tabListsByTimeAndCancelAsksFirst() {
        val main = startMain()
        schedule("Late", "5550102", 22)
        schedule("Early", "5550101", 7)
        val list = main.list(1)
        // Late was scheduled first but Early at 7 is listed before Late at 22, so the list is
        // ordered by time.
        assertEquals(listOf("Early", "Late"), titles(list))

        list.getChildAt(0).findViewById<View>(R.id.cancel).performClick()
        assertEquals("Cancel the schedule for Early?", latestDialogMessage())
        // The negative answer keeps both rows and both alarms.
        answerDialog(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(2, rows(SchedulledCallItem::class.java).size)
        assertEquals(2, alarms.size)

        list.getChildAt(0).findViewById<View>(R.id.cancel).performClick()
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        idle()
        val late = rows(SchedulledCallItem::class.java).single()
        assertEquals("Late", late.name)
        // Confirming removes Early's row and alarm. The remaining alarm belongs to Late.
        assertEquals(late.id, alarms.single().intent.getLongExtra("scheduleId", 0))
        assertEquals(listOf("Late"), titles(list))

        // At 23 the nameless item goes after Late at index 1, and the dialog names its number
        // instead.
        schedule("", "+15550400", 23)
        list.getChildAt(1).findViewById<View>(R.id.cancel).performClick()
        assertEquals("Cancel the schedule for +15550400?", latestDialogMessage())
    }

    @Test
    fun tabButtonOpensTheScheduleScreenInItsMode() {
        val main = startMain()
        for ((page, isSms) in listOf(1 to false, 2 to true)) {
            (main.list(page).parent as View).findViewById<View>(R.id.fab).performClick()
            val screen = follow(CreateEditScheduleActivity::class.java)
            assertEquals(isSms, screen.findViewById<View>(R.id.messageContainer).visibility == View.VISIBLE)
            assertEquals(!isSms, screen.findViewById<View>(R.id.voiceInputPanel).visibility == View.VISIBLE)
        }
    }

    @Test
    fun editedItemIsReplacedWithItsNewTime() {
        val main = startMain()
        for ((page, isSms) in listOf(1 to false, 2 to true)) {
            schedule("Anna", "5550101", 8, text = "Call me", isSms = isSms)
            val old = (if (isSms) rows(SchedulledSMSItem::class.java) else rows(SchedulledCallItem::class.java)).single()
            main.list(page).getChildAt(0).performClick()
            val screen = follow(CreateEditScheduleActivity::class.java)
            assertEquals("Anna", screen.text(R.id.nameInput))
            assertEquals(isSms, screen.findViewById<View>(R.id.messageContainer).visibility == View.VISIBLE)
            if (isSms) assertEquals("Call me", screen.text(R.id.textInput))

            // Moves the open screen's time to 11:00 before saving with the scheduleCall button,
            // which saves in both modes.
            pickTime(11, 0)
            screen.click(R.id.scheduleCall)
            idle()
            val new = (if (isSms) rows(SchedulledSMSItem::class.java) else rows(SchedulledCallItem::class.java)).single()
            // The edit stores a new row with a new id. single() shows the old row is gone.
            assertNotEquals(old.id, new.id)
            assertEquals(11, hourOf(new))
            // Alarms are chosen by kind, because the call alarm from the first pass is still set
            // during the SMS pass.
            val alarm = alarms.single { (it.intent.component!!.className == NotificationPublisher::class.java.name) == isSms }
            assertEquals(new.id, alarm.intent.getLongExtra(if (isSms) NotificationPublisher.SCHEDULED_ID else "scheduleId", 0))
            assertEquals(listOf("Anna"), titles(main.list(page)))
        }
    }

    @Test
    fun settingsChooseTheScreenOfTheNextCall() {
        val settings = launch(SettingsActivity::class.java)
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.container) as SettingsActivity.PrefsFragment
        val style = fragment.findPreference("layoutType") as ListPreference
        val screens = mapOf("android4" to FakeRingerActivityAndroid4::class.java, "android6" to FakeRingerActivityAndroid6::class.java,
                "samsungS6" to FakeRingerActivityS6::class.java)
        // The stored values, in order, are android4, android6 and samsungS6.
        assertEquals(screens.keys.toList(), style.entryValues.map { it.toString() })
        for ((value, screen) in screens) {
            style.value = value
            schedule("Anna", "5550101", 10)
            val item = rows(SchedulledCallItem::class.java).last()
            // Alarms from earlier passes are still set, so the one for the row just made is found
            // by its id.
            val alarm = alarms.single { it.intent.getLongExtra("scheduleId", 0) == item.id }
            assertEquals(screen.name, alarm.intent.component!!.className)
        }
    }
}
