/*
 * Backs the create and edit schedule screen. scheduleCall validates the input, inserts either an
 * SMS or a call item, posts UpdateSchedulesEvent and arms an RTC_WAKEUP alarm 5 s after the chosen
 * time. An SMS item goes to a broadcast to NotificationPublisher; a call item starts the
 * call-interface activity. For an edit, loadSchedule must run first: it keeps the item in
 * editedItem, which scheduleCall deletes along with its alarm after saving the new one.
 */
package ru.allaro.fakecall.base.presenter

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.kotlinextensions.from
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper

import java.util.Calendar

import org.greenrobot.eventbus.EventBus

import ru.allaro.fakecall.NotificationPublisher
import ru.allaro.fakecall.domain.Contact
import ru.allaro.fakecall.domain.Contact_Table
import ru.allaro.fakecall.domain.ScheduledItem
import ru.allaro.fakecall.domain.SchedulledCallItem
import ru.allaro.fakecall.domain.SchedulledCallItem_Table
import ru.allaro.fakecall.domain.SchedulledSMSItem
import ru.allaro.fakecall.domain.SchedulledSMSItem_Table
import ru.allaro.fakecall.event.UpdateSchedulesEvent
import ru.allaro.fakecall.util.cancelAlarm
import ru.allaro.fakecall.util.getCallInterfaceActivityClass

/**
 * V must be both an MvpView and this presenter's View, so the view calls below resolve.
 */
class CreateCallPresenter<V> : MvpBasePresenter<V>() where V : MvpView, V : CreateCallPresenter.View {

    /** The scheduled item that loadSchedule opened for editing. */
    private var editedItem: ScheduledItem? = null

    /**
     * The checks run in a fixed order: name or number, then time, then text for SMS only. Each
     * failure shows a dialog and returns before anything is written, so the screen stays open. For
     * example, an empty name and number gives "Name or Number is required" even when the time is
     * also null.
     */
    fun scheduleCall(activity: Activity, time: Calendar?, name: String, number: String, imageUrl: String, voiceUrl: String, text: String, isSms: Boolean = false, deleteImage: Boolean, deleteAudio: Boolean) {
        if (number.isEmpty() && name.isEmpty()) {
            getView().showErrorDialog("Name or Number is required")
            return
        }

        if (time == null) {
            getView().showErrorDialog("Time is required")
            return
        }

        if (isSms) {
            if (text.isEmpty()) {
                getView().showErrorDialog("Text is required")
                return
            }

            val scheduledItem = SchedulledSMSItem().apply {
                date = time.time
                this.name = name
                this.number = number
                this.imageUrl = imageUrl
                this.soundUrl = voiceUrl
                this.text = text
                this.deleteImage = deleteImage
                this.deleteAudio = deleteAudio
            }

            val database: DatabaseWrapper = FlowManager.getWritableDatabaseForTable(SchedulledSMSItem::class.java)
            // The calls that follow use scheduledItem.id as the insert sets it, for the alarm and
            // request codes.
            FlowManager.getModelAdapter(SchedulledSMSItem::class.java).insert(scheduledItem, database)
            EventBus.getDefault().post(UpdateSchedulesEvent())
            // The row is inserted before the alarm is armed because NotificationPublisher finds
            // the item by this id when the alarm fires.
            scheduleNotification(activity, scheduledItem.id, time)
        } else {
            val scheduledItem = SchedulledCallItem().apply {
                date = time.time
                this.name = name
                this.number = number
                this.imageUrl = imageUrl
                this.soundUrl = voiceUrl
                this.deleteImage = deleteImage
                this.deleteAudio = deleteAudio
            }

            val database: DatabaseWrapper = FlowManager.getWritableDatabaseForTable(SchedulledCallItem::class.java)
            FlowManager.getModelAdapter(SchedulledCallItem::class.java).insert(scheduledItem, database)
            EventBus.getDefault().post(UpdateSchedulesEvent())

            // The call screen gets the row id as "scheduleId", and FLAG_ONE_SHOT makes this
            // PendingIntent usable once.
            val intent = Intent(activity, activity.getCallInterfaceActivityClass())
            intent.putExtra("scheduleId", scheduledItem.id)
            val pendingIntent = PendingIntent.getActivity(activity, scheduledItem.id.toInt(), intent, PendingIntent.FLAG_ONE_SHOT)
            val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The alarm fires 5000 ms after the chosen time, so 12:00:00 fires at 12:00:05; set()
            // is inexact on API 19+, so delivery can drift later.
            alarmManager.set(AlarmManager.RTC_WAKEUP, time.timeInMillis + 5000, pendingIntent)
        }

        // An edited item is replaced: its old row and alarm go.
        editedItem?.let {
            // This runs after the new insert, so the replacement gets a fresh id; javaClass picks
            // the SMS or call adapter from the item's runtime type.
            activity.cancelAlarm(it)
            FlowManager.getModelAdapter(it.javaClass).delete(it, FlowManager.getWritableDatabaseForTable(it.javaClass))
            EventBus.getDefault().post(UpdateSchedulesEvent())
        }

        activity.finish()
    }

    /**
     * Both extras carry the same id, which NotificationPublisher uses as the row key and the
     * notification id; the request code id.toInt() keeps each item's broadcast distinct.
     */
    private fun scheduleNotification(activity: Activity, id: Long, time: Calendar) {
        val notificationIntent = Intent(activity, NotificationPublisher::class.java)
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, id)
        notificationIntent.putExtra(NotificationPublisher.SCHEDULED_ID, id)
        val pendingIntent = PendingIntent.getBroadcast(activity, id.toInt(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.set(AlarmManager.RTC_WAKEUP, time.timeInMillis + 5000, pendingIntent)
    }

    /**
     * A missing contact is passed on as null, and nothing happens while no view is attached.
     */
    fun loadContact(contactId: Long) {
        if (isViewAttached) {
            view.showContact((SQLite.select() from Contact::class).where(Contact_Table.id.eq(contactId))
                    .querySingle())
        }
    }

    /**
     * editedItem is overwritten on each call; when no row matches it becomes null, showSchedule is
     * skipped, and a later save acts as a new item with nothing replaced.
     */
    fun loadSchedule(scheduleItemId: Long, isSms: Boolean) {
        editedItem = if (isSms)
            (SQLite.select() from SchedulledSMSItem::class).where(SchedulledSMSItem_Table.id.eq(scheduleItemId)).querySingle()
        else
            (SQLite.select() from SchedulledCallItem::class).where(SchedulledCallItem_Table.id.eq(scheduleItemId)).querySingle()
        editedItem?.let { view.showSchedule(it) }
    }

    interface View : MvpView {
        fun showErrorDialog(text: String)

        fun showContact(contact: Contact?)

        fun showSchedule(item: ScheduledItem)
    }
}
