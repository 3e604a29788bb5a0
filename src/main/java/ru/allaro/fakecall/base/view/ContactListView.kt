/*
 * Keeps every contact in memory and shows a filtered copy. load reads the whole Contact table, and
 * filter rebuilds the adapter's items from it whenever the search text or the table changes. Taps
 * and the add button only post events on the default EventBus, and an UpdateContactEvent reloads
 * the list.
 */
package ru.allaro.fakecall.base.view

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.raizlabs.android.dbflow.kotlinextensions.from
import com.raizlabs.android.dbflow.sql.language.SQLite

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick

import ru.allaro.fakecall.R
import ru.allaro.fakecall.domain.Contact
import ru.allaro.fakecall.event.CreateContactEvent
import ru.allaro.fakecall.event.EditContactEvent
import ru.allaro.fakecall.event.UpdateContactEvent

/**
 * The contacts tab: the stored contacts that match the search text, by name or number. Its
 * floating button adds a contact, and tapping one edits it.
 */
class ContactListView : Fragment(), SearchView.OnQueryTextListener {

    /**
     * All stored contacts; filter reads this and load replaces it.
     */
    private var contacts: List<Contact> = emptyList()
    /**
     * An empty query matches every contact, since every string contains it.
     */
    private var query = ""

    private val adapter = RowAdapter<Contact> { row, contact, _ ->
        row.title.text = contact.name
        row.subtitle.text = contact.number
        row.showPicture(contact.imageUrl, contact.id)
        // Contacts are not cancelled from this list, so the row's cancel button is hidden.
        row.cancel.visibility = View.GONE
        row.itemView.onClick { EventBus.getDefault().post(EditContactEvent(contact.id)) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the fragment's whole life, not the view's, so an update posted while the
        // view is gone still reloads the adapter.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Loading before the view exists works because the adapter is a field, which the list is
        // attached to below.
        load()
        return inflateList(inflater, container, adapter, R.drawable.ic_person_white_24dp) {
            EventBus.getDefault().post(CreateContactEvent())
        }
    }

    /**
     * MAIN delivers on the UI thread, which the adapter refresh needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UpdateContactEvent) {
        load()
    }

    fun showFab() {
        // With no view yet, or none any more, this does nothing.
        view?.findViewById<FloatingActionButton>(R.id.fab)?.show()
    }

    /**
     * A submitted query filters the same way as typing.
     */
    override fun onQueryTextSubmit(query: String?): Boolean = onQueryTextChange(query)

    override fun onQueryTextChange(newText: String?): Boolean {
        query = newText.orEmpty()
        filter()
        return true
    }

    private fun load() {
        contacts = (SQLite.select() from Contact::class).queryList()
        filter()
    }

    private fun filter() {
        adapter.items = contacts.filter {
            // Case-insensitive substring match on name or number, with null read as empty: query
            // 55 keeps number +7 955 123.
            it.name.orEmpty().contains(query, ignoreCase = true) || it.number.orEmpty().contains(query, ignoreCase = true)
        }
    }
}
