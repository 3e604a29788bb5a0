/*
 * Turns a stored scheduled SMS item into a high-priority notification when its alarm broadcast
 * arrives. onReceive reads the item named by the scheduled-id extra and builds the notification
 * with a "mark as read" action aimed at CloseNotificationReceiver. It picks a large icon from the
 * item's image or a tinted default avatar. It then deletes the row named by the notification-id
 * extra, posts UpdateSchedulesEvent and shows the notification under that id.
 * CreateCallPresenter.scheduleNotification writes the same id into both extras, so both lookups
 * hit the same row.
 */
package ru.allaro.fakecall

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.NotificationCompat

import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.kotlinextensions.from
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper

import org.greenrobot.eventbus.EventBus

import ru.allaro.fakecall.config.Config
import ru.allaro.fakecall.domain.SchedulledSMSItem
import ru.allaro.fakecall.domain.SchedulledSMSItem_Table
import ru.allaro.fakecall.event.UpdateSchedulesEvent
import ru.allaro.fakecall.util.ColorPicker
import ru.allaro.fakecall.util.ImageUtils

class NotificationPublisher : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // An alarm sends this, maybe in a process where MainActivity never ran; the colour and
        // the image dir are read through Config.
        Config.init(context)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The id falls back to 0 when the extra is missing; if no row matches, querySingle yields
        // null and the receiver does nothing.
        val scheduledId = intent.getLongExtra(SCHEDULED_ID, 0)
        val scheduledItem = (SQLite.select() from SchedulledSMSItem::class)
                .where(SchedulledSMSItem_Table.id.eq(scheduledId)).querySingle()

        // A row already deleted, for example one replaced by an edit, leaves this alarm without
        // effect.
        if (scheduledItem != null) {
            // The request code is the item id cast to Int, so each item gets its own
            // PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras of an existing one with
            // that code.
            val pendingIntentCancel = Intent(context, CloseNotificationReceiver::class.java).let {
                val b = Bundle().apply { putLong(NOTIFICATION_ID, scheduledItem.id) }
                it.putExtras(b)
                PendingIntent.getBroadcast(context, scheduledItem.id.toInt(), it, PendingIntent.FLAG_UPDATE_CURRENT)
            }

            // Uses channel "sms", which FakeCallApp registers for API 26+.
            val builder = NotificationCompat.Builder(context, "sms")
                    .apply {
                        setSmallIcon(R.drawable.ic_message_white_24dp)
                        // The title falls back to the number when the name is null or empty; for
                        // example, name "" and number "555" gives the title "555".
                        setContentTitle(if (!scheduledItem.name.isNullOrEmpty()) scheduledItem.name else scheduledItem.number)
                        setContentText(scheduledItem.text)
                        setColor(Config.primaryColor)
                        setDefaults(Notification.DEFAULT_ALL)
                        // The lights stay on for 3000 ms and off for 3000 ms; on API 26+ the
                        // channel's settings govern sound, lights and importance instead.
                        setLights(Color.BLUE, 3000, 3000)
                        setStyle(NotificationCompat.BigTextStyle().bigText(scheduledItem.text))
                        setPriority(NotificationCompat.PRIORITY_HIGH)
                    }

            // Without a loadable contact image, use the default avatar tinted with the item's color
            scheduledItem.imageUrl
                    ?.let { ImageUtils.getImage(it) }
                    ?.let { builder.setLargeIcon(ImageUtils.getCircleBitmap(it)) }
                    ?: builder.setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_account_circle_white_36dp).let {
                        // A decoded resource bitmap is immutable, so a mutable ARGB_8888 copy is
                        // needed before a Canvas can draw on it; this branch also runs when the
                        // image path is set but ImageUtils.getImage yields null.
                        val mutableBitmap = it.copy(Bitmap.Config.ARGB_8888, true)
                        // SRC_IN keeps the avatar's alpha shape and fills it with the colour
                        // ColorPicker gives for this id, so the same item always gets the same
                        // tint.
                        val paint = Paint().apply { colorFilter = PorterDuffColorFilter(ColorPicker.getColor(scheduledItem.id.toInt()), PorterDuff.Mode.SRC_IN) }
                        val canvas = Canvas(mutableBitmap)
                        // The bitmap is drawn onto itself through the filter, which recolours it
                        // in place.
                        canvas.drawBitmap(mutableBitmap, null, Rect(0, 0, mutableBitmap.width, mutableBitmap.height), paint)
                        mutableBitmap
                    })

            builder.addAction(R.drawable.ic_message_white_24dp, context.getString(R.string.mark_as_read), pendingIntentCancel)

            // The schedule row is removed once its notification fires, so the schedule list no
            // longer shows it; a missing row is skipped by ?.let.
            val id = intent.getLongExtra(NotificationPublisher.NOTIFICATION_ID, 0)
            (SQLite.select() from SchedulledSMSItem::class)
                    .where(SchedulledSMSItem_Table.id.eq(id)).querySingle()?.let {
                val database: DatabaseWrapper = FlowManager.getWritableDatabaseForTable(SchedulledSMSItem::class.java)
                FlowManager.getModelAdapter(SchedulledSMSItem::class.java).delete(it, database)
            }
            // The event is posted even when no row was found to delete.
            EventBus.getDefault().post(UpdateSchedulesEvent())

            // The Long id is truncated to Int; posting again with the same id replaces the earlier
            // notification.
            notificationManager.notify(id.toInt(), builder.build())
        }
    }

    companion object {
        /**
         * These are the extra keys that CreateCallPresenter writes and onReceive reads; sender and
         * receiver must use the same strings.
         */
        var NOTIFICATION_ID = "notificaton-id"
        var SCHEDULED_ID = "scheduled-id"
    }
}
