/*
 * Backs the create and edit contact screen. loadContact caches the contact and shows it.
 * saveContact validates the fields and updates that contact, or a new one, deleting any image or
 * audio file the edit replaces. It then inserts or updates the row, posts UpdateContactEvent and
 * closes the view. scheduleCall and scheduleSms save first and, only on success, post
 * CreateScheduleEvent with the contact id.
 */
package ru.allaro.fakecall.base.presenter

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.kotlinextensions.from
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper

import java.io.File

import org.greenrobot.eventbus.EventBus

import ru.allaro.fakecall.domain.Contact
import ru.allaro.fakecall.domain.Contact_Table
import ru.allaro.fakecall.event.CreateScheduleEvent
import ru.allaro.fakecall.event.UpdateContactEvent
import ru.allaro.fakecall.util.getAudioDir
import ru.allaro.fakecall.util.getImageDir

class CreateContactPresenter<V> : MvpBasePresenter<V>() where V : MvpView, V : CreateContactPresenter.View {

    private var contact: Contact? = null

    fun saveContact(name: String, number: String, imageUri: String?, audioUri: String?): Contact? {
        // Without an earlier loadContact a new Contact is used; the local copy shadows the field.
        val contact = contact ?: Contact()

        // Validation runs before any file deletion, so a rejected save touches nothing.
        if (number.isEmpty() && name.isEmpty()) {
            getView().showErrorDialog("Name or Number is required")
            return null
        }

        contact.let {
            // The files that the edit replaces are deleted now that it is saved.
            if (!it.imageUrl.isNullOrEmpty() && it.imageUrl != imageUri) File(getImageDir(), it.imageUrl).delete()
            // For example, an old soundUrl "a.mp3" with a new value "b.mp3" or null deletes a.mp3
            // from the audio dir; an unchanged name keeps the file.
            if (!it.soundUrl.isNullOrEmpty() && it.soundUrl != audioUri) File(getAudioDir(), it.soundUrl).delete()
            it.name = name
            it.number = number
            it.imageUrl = imageUri
            it.soundUrl = audioUri

            // An id of 0 marks a contact that was never inserted; any other id updates the
            // existing row.
            if (it.id == 0L) {
                val database: DatabaseWrapper = FlowManager.getWritableDatabaseForTable(Contact::class.java)
                FlowManager.getModelAdapter(Contact::class.java).insert(it, database)
            } else {
                val database: DatabaseWrapper = FlowManager.getWritableDatabaseForTable(Contact::class.java)
                FlowManager.getModelAdapter(Contact::class.java).update(it, database)
            }
        }

        // Reached only on success; a failed save returns null, so the schedule methods post
        // nothing.
        EventBus.getDefault().post(UpdateContactEvent(contact))
        getView().close()
        return contact
    }

    fun scheduleCall(name: String, number: String, imageUri: String?, audioUri: String?) {
        saveContact(name, number, imageUri, audioUri)?.let {
            EventBus.getDefault().post(CreateScheduleEvent(it.id))
        }
    }

    fun scheduleSms(name: String, number: String, imageUri: String?, audioUri: String?) {
        saveContact(name, number, imageUri, audioUri)?.let {
            // The true argument marks the schedule to create as an SMS.
            EventBus.getDefault().post(CreateScheduleEvent(it.id, true))
        }
    }

    fun loadContact(contactId: Long) {
        if (isViewAttached) {
            // The field is assigned even when no row matches (null); showContact runs only for a
            // found contact.
            contact = (SQLite.select() from Contact::class).where(Contact_Table.id.eq(contactId))
                    .querySingle()?.apply {
                view.showContact(this)
            }
        }
    }

    interface View : MvpView {
        fun close()
        fun showErrorDialog(text: String)
        fun showContact(contact: Contact)
    }
}
