/*
 * Robolectric tests of the contact editing screen. Each test drives CreateContactActivity through
 * its text inputs, menu and picker buttons, then checks three things: the stored Contact rows, the
 * files left in the image and audio directories, and which screens were started. The pick helper
 * stands in for the system file picker. It registers a content stream for a made-up uri and hands
 * that uri back as the picker's result. In these tests the Contact table is empty unless
 * startMain() has run first, and then it lists Anna and Office before the test's own rows.
 */
package ru.allaro.fakecall

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View

import java.io.ByteArrayInputStream
import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

import ru.allaro.fakecall.domain.Contact
import ru.allaro.fakecall.util.getAudioDir
import ru.allaro.fakecall.util.getImageDir

class ContactTest : AppTest() {

    /**
     * Goes through the activity shadow so the saveContact menu item is handled exactly as a tap on
     * the toolbar action would be.
     */
    private fun CreateContactActivity.save() = shadowOf(this).clickMenuItem(R.id.saveContact)

    /** Presses the picker button, and the system picker answers with a file of the content given. */
    private fun CreateContactActivity.pick(button: Int, content: String) {
        click(button)
        // Takes the next activity started for a result. If the button started none, request is
        // null and the test fails at the next line.
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // The content string is both the last uri segment and the file's bytes. A stored file can
        // then be read back to tell which pick it came from, for example "picture1" against
        // "picture2".
        val uri = Uri.parse("content://picker/" + content)
        // The shadow resolver answers any open of this uri with these bytes, so the activity can
        // copy the picked file without a real provider.
        shadowOf(contentResolver).registerInputStream(uri, ByteArrayInputStream(content.toByteArray()))
        // Delivers RESULT_OK with the uri to the activity, matched to the request it made, as the
        // picker would on a choice.
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun newContactIsStoredAndListed() {
        // The main screen is started first so its contact list is already showing when the save
        // happens, and the test can see whether it refreshes.
        val main = startMain()
        val screen = launch(CreateContactActivity::class.java)
        screen.type(R.id.nameInput, "Boris")
        screen.type(R.id.numberInput, "5550103")
        screen.save()
        idle()
        assertTrue(screen.isFinishing)
        assertEquals("5550103", rows(Contact::class.java).single { it.name == "Boris" }.number)
        // Boris comes after Office, not between Anna and Office. The list therefore keeps stored
        // order, not alphabetical order.
        assertEquals(listOf("Anna", "Office", "Boris"), titles(main.contactListFragment.view!!.findViewById<RecyclerView>(R.id.list)))
    }

    @Test
    fun contactWithoutNameAndNumberIsRefused() {
        val screen = launch(CreateContactActivity::class.java)
        screen.save()
        // With both inputs empty the save is refused with this dialog. The screen stays open and
        // no row is written.
        assertEquals("Name or Number is required", latestDialogMessage())
        assertFalse(screen.isFinishing)
        assertTrue(rows(Contact::class.java).isEmpty())
    }

    @Test
    fun editedContactKeepsItsRow() {
        val contact = insert(Contact(name = "Anna", number = "5550101"))
        // The contactId extra makes the screen load that stored contact into its inputs before any
        // edit.
        val screen = launch(CreateContactActivity::class.java, Intent(app, CreateContactActivity::class.java).putExtra("contactId", contact.id))
        assertEquals("Anna", screen.text(R.id.nameInput))
        screen.type(R.id.numberInput, "5550111")
        screen.save()
        // The only row equals the original with just the number changed. The edit therefore
        // updates the same id instead of adding a second contact.
        assertEquals(listOf(contact.copy(number = "5550111")), rows(Contact::class.java))
    }

    @Test
    fun pickedPictureAndVoiceAreStoredAndReplaced() {
        val screen = launch(CreateContactActivity::class.java)
        screen.pick(R.id.selectImageButton, "picture1")
        val picture = File(getImageDir(), screen.getImageName())
        assertEquals("picture1", picture.readText())
        screen.pick(R.id.selectImageButton, "picture2")
        // Picking again on an unsaved screen deletes the file from the previous pick at once. Only
        // the newest pick stays on disk.
        assertFalse(picture.exists())
        assertEquals("picture2", File(getImageDir(), screen.getImageName()).readText())

        screen.pick(R.id.voiceInput, "voice1")
        val voice = File(getAudioDir(), screen.getAudioName())
        // For a voice, the input shows the stored file name instead of a path or uri.
        assertEquals(screen.getAudioName(), screen.text(R.id.voiceInput))
        screen.pick(R.id.voiceInput, "voice2")
        assertFalse(voice.exists())
        assertEquals("voice2", File(getAudioDir(), screen.getAudioName()).readText())

        screen.type(R.id.nameInput, "Boris")
        screen.save()
        val contact = rows(Contact::class.java).single()
        // The saved row refers to its files by bare name, relative to getImageDir() and
        // getAudioDir().
        assertEquals(screen.getImageName(), contact.imageUrl)
        assertEquals(screen.getAudioName(), contact.soundUrl)
    }

    @Test
    fun editedContactKeepsItsFilesUntilNewOnesAreSaved() {
        val picture = File(getImageDir(), "old.png").apply { writeText("old") }
        val voice = File(getAudioDir(), "old.wav").apply { writeText("old") }
        val contact = insert(Contact(name = "Anna", number = "5550101", imageUrl = picture.name, soundUrl = voice.name))
        val edit = Intent(app, CreateContactActivity::class.java).putExtra("contactId", contact.id)
        val left = launch(CreateContactActivity::class.java, edit)
        left.pick(R.id.selectImageButton, "picture1")
        left.pick(R.id.voiceInput, "voice1")
        // Leaving by the up button without saving must not touch the files the stored contact
        // already points to.
        shadowOf(left).clickMenuItem(android.R.id.home)
        assertTrue(left.isFinishing)
        assertTrue(picture.exists() && voice.exists())

        val saved = launch(CreateContactActivity::class.java, edit)
        saved.pick(R.id.selectImageButton, "picture2")
        saved.pick(R.id.voiceInput, "voice2")
        saved.save()
        // Only a save with new picks removes the contact's old files. The row keeps its id and
        // other fields and takes the new names.
        assertFalse(picture.exists() || voice.exists())
        assertEquals(listOf(contact.copy(imageUrl = saved.getImageName(), soundUrl = saved.getAudioName())), rows(Contact::class.java))
    }

    @Test
    fun scheduleFromAContactSavesItAndOpensTheScheduleScreen() {
        startMain()
        // Each button is paired with the mode the schedule screen must open in: scheduleCall gives
        // call mode, and scheduleSms gives SMS mode with the message container shown.
        for ((button, isSms) in listOf(R.id.scheduleCall to false, R.id.scheduleSms to true)) {
            val screen = launch(CreateContactActivity::class.java)
            screen.type(R.id.nameInput, "Boris")
            screen.type(R.id.numberInput, "5550103")
            screen.click(button)
            assertTrue(screen.isFinishing)
            val schedule = follow(CreateEditScheduleActivity::class.java)
            // The contact is saved before the schedule screen opens, which gets the new row's id.
            // A missing extra reads as 0 and would fail here.
            assertEquals(rows(Contact::class.java).last().id, schedule.intent.getLongExtra("contactId", 0))
            assertEquals("Boris", schedule.text(R.id.nameInput))
            assertEquals(isSms, schedule.findViewById<View>(R.id.messageContainer).visibility == View.VISIBLE)
        }
    }
}
