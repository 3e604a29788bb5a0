/*
 * Runs the screen for creating or editing a contact's name, number, image and sound, and starts
 * filled from a stored contact when the launching intent carries "contactId". The schedule-call
 * and schedule-SMS buttons and the save menu item each read the current text fields and picked
 * file names and pass them to the presenter. The presenter answers through showContact,
 * showErrorDialog and close. The saveImage and preSaveAudio overrides of the picker base class
 * manage the picked files on disk. The ad view and the ad SDK follow the activity's resume and
 * pause.
 */
package ru.allaro.fakecall

import android.app.AlertDialog
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.appsgeyser.sdk.AppsgeyserSDK
import com.appsgeyser.sdk.ads.AdView
import java.io.File
import kotlinx.android.synthetic.main.activity_create_contact.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick
import ru.allaro.fakecall.base.presenter.CreateContactPresenter
import ru.allaro.fakecall.config.Config
import ru.allaro.fakecall.domain.Contact
import ru.allaro.fakecall.util.ImageUtils
import ru.allaro.fakecall.util.getAudioDir
import ru.allaro.fakecall.util.getImageDir

class CreateContactActivity : BasePickerActivity<CreateContactActivity, CreateContactPresenter<CreateContactActivity>>(), CreateContactPresenter.View {

    /**
     * Assigned at the end of onCreate, so it is set by the time onResume and onPause use it.
     */
    var adView: AdView? = null

    /** The stored contact being edited, whose files stay until the edit is saved. */
    private var contact: Contact? = null

    /**
     * A sound picked earlier on this screen is deleted before a new one replaces it, so a re-picked
     * sound leaves no stray file. The stored contact's sound is deleted only when the edit is saved.
     */
    override fun preSaveAudio() {
        if (!getAudioName().isNullOrEmpty() && getAudioName() != contact?.soundUrl) {
            File(getAudioDir(), getAudioName()).delete()
        }
    }

    /**
     * An image picked earlier on this screen is deleted before its name is replaced by the temp
     * name; reversing these steps would lose the name and leave the old file on disk. The stored
     * contact's image is deleted only when the edit is saved.
     */
    override fun saveImage() {
        if (!getImageName().isNullOrEmpty() && getImageName() != contact?.imageUrl) {
            File(getImageDir(), getImageName()).delete()
        }
        // After the earlier file is deleted, the name points at the newly picked image, and the
        // preview is loaded from that name.
        setImageName(getTempImageName())
        getImageName()?.let {
            image.setImageBitmap(ImageUtils.getImage(it))
        }
    }

    override fun close() {
        finish()
    }

    /**
     * The Anko builder result is cast to AlertDialog so its positive button can be recoloured. The
     * colour is applied in the show listener because the dialog's buttons exist only once it is
     * shown.
     */
    override fun showErrorDialog(text: String) = (alert {
        title = getString(R.string.error)
        message = text
        positiveButton(android.R.string.yes) {}
    }.build() as AlertDialog).apply {
        setOnShowListener {
            getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Config.accentColor)
        }
    }.show()

    override fun createPresenter(): CreateContactPresenter<CreateContactActivity> = CreateContactPresenter<CreateContactActivity>()

    override fun showContact(contact: Contact) {
        // Recording the stored contact first makes its image and sound names count as stored, so
        // later picks leave those files on disk.
        this.contact = contact
        nameInput.setText(contact.name)
        numberInput.setText(contact.number)

        // The names are kept even if the image fails to load, so saving without picking again
        // passes the same names back to the presenter.
        setImageName(contact.imageUrl)
        setAudioName(contact.soundUrl)

        contact.imageUrl?.let {
            // A null bitmap leaves the image view as laid out.
            ImageUtils.getImage(it)?.let {
                image.setImageBitmap(it)
            }
        }
        contact.soundUrl?.let {
            setAudioName(it)
            // The sound's file name is shown as the field's text.
            voiceInput.setText(it)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_contact)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setBackgroundDrawable(ColorDrawable(Config.primaryColor))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Config.primaryDarkColor
        }

        // The default of 0 is never used, because the extra is checked first. Without the extra,
        // the screen starts empty and no contact is loaded.
        if (intent.hasExtra("contactId")) {
            presenter.loadContact(intent.getLongExtra("contactId", 0))
        }

        scheduleCall.background.setColorFilter(Config.accentColor, PorterDuff.Mode.SRC_ATOP)
        scheduleCall.onClick {
            // The image and audio names are null when nothing was picked or loaded.
            presenter.scheduleCall(nameInput.text.toString(), numberInput.text.toString(), getImageName(), getAudioName())
        }

        scheduleSms.background.setColorFilter(Config.accentColor, PorterDuff.Mode.SRC_ATOP)
        scheduleSms.onClick {
            presenter.scheduleSms(nameInput.text.toString(), numberInput.text.toString(), getImageName(), getAudioName())
        }


        // Tapping this field opens the audio picker instead of taking typed text.
        voiceInput.onClick { pickAudio() }

        nameInput.background.setColorFilter(Config.accentColor, PorterDuff.Mode.SRC_ATOP)
        numberInput.background.setColorFilter(Config.accentColor, PorterDuff.Mode.SRC_ATOP)
        voiceInput.background.setColorFilter(Config.accentColor, PorterDuff.Mode.SRC_ATOP)

        selectImageButton.backgroundTintList = ColorStateList.valueOf(Config.accentColor)

        selectImageButton.onClick { pickImage() }

        adView = find<AdView>(R.id.adView)

    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_create_contact, menu)


        return true
    }

    /**
     * Home closes the screen without saving. The save item hands the current values to the
     * presenter.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                // This return exits the method directly, bypassing the when expression's value.
                return true
            }
            R.id.saveContact -> {
                presenter.saveContact(nameInput.text.toString(), numberInput.text.toString(), getImageName(), getAudioName())
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    override fun onResume() {
        super.onResume()
        // The ad view and the SDK are notified after the framework's own resume handling.
        adView?.onResume()
        AppsgeyserSDK.onResume(this)

    }


    override fun onPause() {
        super.onPause()
        adView?.onPause()
        AppsgeyserSDK.onPause(this)
    }

}
