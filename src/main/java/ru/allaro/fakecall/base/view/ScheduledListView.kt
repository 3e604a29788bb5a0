/*
 * Shared view of the scheduled calls and SMS tabs, driven by ScheduledListPresenter. onViewCreated
 * asks the presenter to load, and it answers with showScheduledList, showCancelDialog and
 * cancelSchedule. Row taps and cancel buttons pass the row's position, and the presenter picks the
 * item by that index.
 */
package ru.allaro.fakecall.base.view

import android.app.AlertDialog
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import java.text.SimpleDateFormat
import java.util.Locale

import org.jetbrains.anko.alert
import org.jetbrains.anko.noButton
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.yesButton

import ru.allaro.fakecall.R
import ru.allaro.fakecall.base.presenter.ScheduledListPresenter
import ru.allaro.fakecall.domain.ScheduledItem
import ru.allaro.fakecall.util.cancelAlarm

/**
 * A tab of scheduled items, calls or SMS, as its presenter lists them: name (or number) and time.
 * Its floating button schedules a new one; tapping an item edits it, and its cancel button asks
 * before cancelling it.
 */
abstract class ScheduledListView(private val isSms: Boolean) :
        BaseFragment<ScheduledListPresenter.View, ScheduledListPresenter<ScheduledListPresenter.View>>(), ScheduledListPresenter.View {

    /**
     * 12-hour time with an AM/PM marker, so 19:05 shows as 07:05 PM; Locale.US keeps the marker in
     * English.
     */
    private val timeFormat = SimpleDateFormat("hh:mm a", Locale.US)

    private val adapter = RowAdapter<ScheduledItem> { row, item, position ->
        row.title.text = if (item.name.isNullOrEmpty()) item.number else item.name
        // With no date the subtitle is left empty.
        row.subtitle.text = item.date?.let { timeFormat.format(it) }
        row.showPicture(item.imageUrl, item.id)
        // The position is captured when the row is bound; since every change of items redraws all
        // rows, it matches the list shown.
        row.itemView.onClick { presenter.editSchedule(position) }
        row.cancel.onClick { presenter.preCancel(position) }
    }

    override fun createPresenter() = ScheduledListPresenter<ScheduledListPresenter.View>(isSms)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflateList(inflater, container, adapter, if (isSms) R.drawable.ic_message_white_24dp else R.drawable.ic_phone_white_24dp) {
                presenter.createSchedule()
            }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.load()
    }

    override fun showScheduledList(scheduledItemList: List<ScheduledItem>, isSms: Boolean) {
        // toList copies, so later changes to the presenter's list show only through a new call
        // here.
        adapter.items = scheduledItemList.toList()
    }

    override fun showCancelDialog(index: Int, name: String, isSms: Boolean) {
        (requireContext().alert {
            message = getString(R.string.cancel_schedule, name)
            // Only yes asks the presenter to delete; no closes the dialog and keeps the item.
            yesButton { presenter.deleteSchedule(index) }
            noButton { }
        }.build() as AlertDialog).show()
    }

    override fun cancelSchedule(item: ScheduledItem) {
        // The item's alarm is removed from AlarmManager, so it no longer fires.
        requireContext().cancelAlarm(item)
    }

    fun showFab() {
        view?.findViewById<FloatingActionButton>(R.id.fab)?.show()
    }
}
