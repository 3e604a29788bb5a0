/*
 * Cancels one notification when its action is tapped: the id comes from the intent as a long and
 * is narrowed to int, and a missing extra gives 0.
 */
package ru.allaro.fakecall

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * The "mark as read" action of a scheduled SMS notification: cancels the notification whose id
 * NotificationPublisher put under NOTIFICATION_ID.
 */
class CloseNotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(intent.getLongExtra(NotificationPublisher.NOTIFICATION_ID, 0).toInt())
    }
}
