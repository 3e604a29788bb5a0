/*
 * Keeps an in-memory list of scheduled SMS or scheduled call records, picked once by isSms, loaded
 * from the DBFlow database and shown by an MVP view. The view passes list positions back, and each
 * index-based method reads the same backing list. Edit and create requests are posted to the
 * default EventBus, and an UpdateSchedulesEvent reloads the list on the main thread. The presenter
 * registers on the bus in attachView and unregisters in detachView, so reloads are driven only
 * while a view is attached.
 */
package ru.allaro.fakecall.base.presenter

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.kotlinextensions.from
import com.raizlabs.android.dbflow.sql.language.SQLite
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.allaro.fakecall.domain.ScheduledItem
import ru.allaro.fakecall.domain.SchedulledCallItem
import ru.allaro.fakecall.domain.SchedulledSMSItem
import ru.allaro.fakecall.event.CreateScheduleEvent
import ru.allaro.fakecall.event.EditScheduleEvent
import ru.allaro.fakecall.event.UpdateSchedulesEvent

class ScheduledListPresenter<V : ScheduledListPresenter.View> (private val isSms: Boolean = false) : MvpBasePresenter<V>() {


    interface View : MvpView {
        fun showScheduledList(scheduledItemList: List<ScheduledItem>, isSms: Boolean)
        fun showCancelDialog(index: Int, name: String, isSms: Boolean)
        fun cancelSchedule(item: ScheduledItem)
    }

    /**
     * Shared by every index-based method; positions stay valid only until the next load or delete.
     */
    private val scheduledItemsList = ArrayList<ScheduledItem>()
    override fun attachView(view: V) {
        super.attachView(view)
        EventBus.getDefault().register(this)
    }

    fun editSchedule(index: Int) {
        // The list position is mapped to the stored item's id.
        EventBus.getDefault().post(EditScheduleEvent(scheduledItemsList[index].id, isSms))
    }

    fun createSchedule() {
        EventBus.getDefault().post(CreateScheduleEvent(isSms = isSms))
    }

    fun preCancel(index: Int) {
        // The label falls back from name to number to "item", and an empty name counts as missing,
        // so a name of "" with number "123" shows "123".
        view!!.showCancelDialog(index, scheduledItemsList[index].name?.ifEmpty { null } ?: scheduledItemsList[index].number ?: "item", isSms)
    }

    fun deleteSchedule(index: Int) {
        val item = scheduledItemsList[index]
        // The view gets the item before its row is deleted and before it leaves the list; the
        // runtime type then picks the table.
        view!!.cancelSchedule(item)
        if (item is SchedulledCallItem) {
            val writableDatabase=FlowManager.getWritableDatabaseForTable(SchedulledCallItem::class.java)
            FlowManager.getModelAdapter(SchedulledCallItem::class.java).delete(item, writableDatabase)
        } else if (item is SchedulledSMSItem) {
            val writableDatabase=FlowManager.getWritableDatabaseForTable(SchedulledSMSItem::class.java)
            FlowManager.getModelAdapter(SchedulledSMSItem::class.java).delete(item, writableDatabase)
        }
        scheduledItemsList.remove(item)
        view!!.showScheduledList(scheduledItemsList, isSms)
    }

    fun load() {
        // Cleared first so that a reload replaces the entries instead of adding to them.
        scheduledItemsList.clear()
        if (isSms) {
            scheduledItemsList.addAll((SQLite.select() from SchedulledSMSItem::class).queryList())
        } else {
            scheduledItemsList.addAll((SQLite.select() from SchedulledCallItem::class).queryList())
        }

        // Sorted ascending by date, so index 0 is the earliest schedule and view positions follow
        // this order.
        scheduledItemsList.sortBy { it.date }
        view!!.showScheduledList(scheduledItemsList, isSms)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UpdateSchedulesEvent) {
        load()
    }

    override fun detachView(retainInstance: Boolean) {
        super.detachView(retainInstance)
        EventBus.getDefault().unregister(this)
    }

}
