/*
 * Runs a form that creates or edits a scheduled fake call or SMS, and hands every field to the
 * presenter's scheduleCall when the schedule button is tapped. Picking an image or audio clip goes
 * through the inherited pickImage and pickAudio, and the saveImage and preSaveAudio callbacks
 * record the result and set the delete flags. When the launching intent carries a contact or
 * schedule id, the presenter loads it and fills the form back through showContact or showSchedule.
 * Filling the form always ends by opening the time picker, because a time can only be set there.
 */
package ru.allaro.fakecall

import android.app.AlertDialog
import android.app.TimePickerDialog
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.View

import com.appsgeyser.sdk.AppsgeyserSDK

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_create_edit_schedule.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.yesButton

import ru.allaro.fakecall.base.presenter.CreateCallPresenter
import ru.allaro.fakecall.config.Config
import ru.allaro.fakecall.domain.Contact
import ru.allaro.fakecall.domain.ScheduledItem
import ru.allaro.fakecall.domain.SchedulledSMSItem
import ru.allaro.fakecall.util.ImageUtils

class CreateEditScheduleActivity : BasePickerActivity<CreateEditScheduleActivity, CreateCallPresenter<CreateEditScheduleActivity>>(), CreateCallPresenter.View {

    /**
     * Stays null until the user confirms a time in the picker, and is passed as it is to
     * scheduleCall.
     */
    var time: Calendar? = null

    /**
     * Passed to scheduleCall; set after a new image or audio is picked in this screen, or taken
     * from the scheduled item being edited.
     */
    private var deleteImage = false
    private var deleteAudio = false

    override fun preSaveAudio() {
        deleteAudio = true
    }

    /**
     * A null temp name still clears imageName, but then neither the preview nor deleteImage
     * changes.
     */
    override fun saveImage() {
        imageName = tempImageName
        imageName?.let {
            image.setImageBitmap(ImageUtils.getImage(it))
            deleteImage = true
        }
    }

    override fun showErrorDialog(text: String) {
        val dialog = alert {
            title = getString(R.string.error)
            message = text
            yesButton { }
        }.build() as AlertDialog

        // The accent colour is applied in the show listener because the dialog's buttons can only
        // be fetched once it is shown.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Config.accentColor)
        }

        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_edit_schedule)
        supportActionBar?.setBackgroundDrawable(ColorDrawable(Config.primaryColor))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) window.statusBarColor = Config.primaryDarkColor

        timeInput.onClick {
            // The Calendar keeps today's date, so the chosen time is set on today with seconds
            // zeroed, and the picker opens at the current hour and minute.
            val c = Calendar.getInstance()
            val mHour = c.get(Calendar.HOUR_OF_DAY)
            val mMinute = c.get(Calendar.MINUTE)

            val timePickerDialog = TimePickerDialog(this@CreateEditScheduleActivity, TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
                c.set(Calendar.HOUR_OF_DAY, hourOfDay)
                c.set(Calendar.MINUTE, minute)
                c.set(Calendar.SECOND, 0)

                val scheduleTime = c.time
                // With the 12-hour picker, choosing 14:05 displays as "02:05 PM".
                val fmt = SimpleDateFormat("hh:mm a", Locale.US)

                timeInput.setText(fmt.format(scheduleTime))

                time = c
            }, mHour, mMinute, false)

            // Back presses and outside taps do not dismiss the picker, though its negative button
            // still closes it.
            timePickerDialog.setCancelable(false)
            timePickerDialog.setOnShowListener {
                timePickerDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Config.accentColor)
                timePickerDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Config.accentColor)
            }

            timePickerDialog.show()
        }

        voiceInput.onClick {
            pickAudio()
        }

        selectImageButton.onClick {
            pickImage()
        }

        // Tints each field's background with the accent colour.
        nameInput.background.setColorFilter(Config.accentColor, PorterDuff.Mode.SRC_ATOP)
        numberInput.background.setColorFilter(Config.accentColor, PorterDuff.Mode.SRC_ATOP)
        voiceInput.background.setColorFilter(Config.accentColor, PorterDuff.Mode.SRC_ATOP)
        timeInput.background.setColorFilter(Config.accentColor, PorterDuff.Mode.SRC_ATOP)
        textInput.background.setColorFilter(Config.accentColor, PorterDuff.Mode.SRC_ATOP)

        selectImageButton.backgroundTintList = ColorStateList.valueOf(Config.accentColor)
        scheduleCall.background.setColorFilter(Config.accentColor, PorterDuff.Mode.SRC_ATOP)

        // A missing extra means call mode. The flag picks which panel shows and is passed to both
        // scheduleCall and loadSchedule.
        val isSms = intent.getBooleanExtra("isSms", false)

        messageContainer.visibility = if (isSms) View.VISIBLE else View.GONE
        voiceInputPanel.visibility = if (isSms) View.GONE else View.VISIBLE

        scheduleCall.onClick {
            // A missing image or audio name is sent as an empty string.
            presenter.scheduleCall(this@CreateEditScheduleActivity,
                    time,
                    nameInput.text.toString(),
                    numberInput.text.toString(),
                    imageName ?: "",
                    audioName ?: "",
                    textInput.text.toString(),
                    isSms,
                    deleteImage,
                    deleteAudio)
        }

        // The two extras are checked independently, so if both are present both loads run.
        if (intent.hasExtra("contactId")) {
            presenter.loadContact(intent.getLongExtra("contactId", 0))
        }
        if (intent.hasExtra("scheduleItemId")) {
            presenter.loadSchedule(intent.getLongExtra("scheduleItemId", 0), isSms)
        }
    }

    /**
     * An edited item: what it holds, its files' delete flags too, then a new time.
     */
    override fun showSchedule(item: ScheduledItem) {
        if (item is SchedulledSMSItem) textInput.setText(item.text)
        // "== true" turns a null flag into false.
        deleteImage = item.deleteImage == true
        deleteAudio = item.deleteAudio == true
        // Reuses showContact by wrapping the item's fields in a Contact; only SMS items also fill
        // the message text.
        showContact(Contact(name = item.name, number = item.number, soundUrl = item.soundUrl, imageUrl = item.imageUrl))
    }

    override fun showContact(contact: Contact?) {
        contact?.let {
            nameInput.setText(it.name)
            numberInput.setText(it.number)

            // These are overwritten even with null, which drops any image or audio picked earlier.
            imageName = it.imageUrl
            audioName = it.soundUrl

            if (it.imageUrl != null) {
                val bitmap = ImageUtils.getImage(it.imageUrl!!)
                // If the bitmap cannot be loaded, the previous preview stays.
                if (bitmap != null) {
                    image.setImageBitmap(bitmap)
                }
            }

            if (it.soundUrl != null) {
                audioName = it.soundUrl

                voiceInput.setText(it.soundUrl)
            }

            // Fires the time field's click listener, so each loaded contact or schedule opens the
            // time picker.
            timeInput.callOnClick()
        }
    }

    override fun createPresenter(): CreateCallPresenter<CreateEditScheduleActivity> {
        return CreateCallPresenter<CreateEditScheduleActivity>()
    }

    override fun onResume() {
        super.onResume()
        // Forwards the resume and pause lifecycle events to the AppsgeyserSDK.
        AppsgeyserSDK.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        AppsgeyserSDK.onPause(this)
    }
}
