/*
 * Tests of NotificationPublisher, the receiver for SMS alarms. A scheduled SMS whose alarm fires
 * must post a notification on the "sms" channel with the sender, the text, a large icon and a
 * "Mark as read" action, and then delete its row. An alarm whose id has no row posts nothing and
 * deletes nothing. The action clears the notification.
 */
package ru.allaro.fakecall

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

import ru.allaro.fakecall.domain.SchedulledSMSItem

class NotificationTest : AppTest() {
    private val notifications get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /** Schedules an SMS on the schedule screen and lets its alarm go off. */
    private fun deliver(name: String): Notification? {
        schedule(name, "5550101", 9, text = "Call me", isSms = true)
        val item = rows(SchedulledSMSItem::class.java).single()
        // Sends the PendingIntent the alarm holds, as the alarm manager would when the time comes.
        alarms.single().operation!!.send()
        idle()
        // The notification is posted under the row's id.
        return shadowOf(notifications).getNotification(item.id.toInt())
    }

    @Test
    fun smsAlarmShowsTheMessageAndDeletesItsRow() {
        // With an empty name, the title falls back to the number.
        val notification = deliver("")!!
        assertEquals("sms", notification.channelId)
        assertNotNull(notifications.getNotificationChannel("sms"))
        assertEquals("5550101", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Call me", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertNotNull(notification.getLargeIcon())
        assertEquals("Mark as read", notification.actions.single().title)
        assertTrue(rows(SchedulledSMSItem::class.java).isEmpty())
    }

    @Test
    fun alarmForAnIdWithNoRowShowsAndDeletesNothing() {
        insert(SchedulledSMSItem(name = "Anna", number = "5550101", text = "Call me"))
        // The broadcast names id 99 for both extras, an id that matches no stored row.
        app.sendBroadcast(Intent(app, NotificationPublisher::class.java)
                .putExtra(NotificationPublisher.SCHEDULED_ID, 99L).putExtra(NotificationPublisher.NOTIFICATION_ID, 99L))
        idle()
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
        // The unrelated row is still there.
        assertEquals(1, rows(SchedulledSMSItem::class.java).size)
    }

    @Test
    fun markAsReadRemovesTheNotification() {
        val notification = deliver("Anna")!!
        assertEquals("Anna", notification.extras.getString(Notification.EXTRA_TITLE))
        // Sends the action's PendingIntent as a tap on "Mark as read" would.
        notification.actions.single().actionIntent.send()
        idle()
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
    }
}
