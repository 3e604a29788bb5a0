/*
 * Base of form screens that attach a picture or a sound. pickImage and pickAudio open the system
 * content picker with their own request code. onActivityResult copies the chosen content into a
 * uniquely named file in the image or audio dir. For a picture it then calls saveImage, which
 * reads getTempImageName; for a sound it calls preSaveAudio first, then stores the new name and
 * shows it in voiceInput.
 */
package ru.allaro.fakecall;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.hannesdorfmann.mosby3.mvp.MvpActivity;
import com.hannesdorfmann.mosby3.mvp.MvpPresenter;
import com.hannesdorfmann.mosby3.mvp.MvpView;

import java.io.File;
import java.io.IOException;

import ru.allaro.fakecall.util.UtilsKt;

/**
 * A form screen that lets the user pick a picture and a sound with the system picker. Each picked
 * file is copied as a new file into the app's image or audio dir, and only its name is kept.
 */
public abstract class BasePickerActivity<V extends MvpView, P extends MvpPresenter<V>> extends MvpActivity<V, P> {

    /**
     * Request codes that tell the two picker results apart in onActivityResult.
     */
    private static final int PICK_IMAGE = 1;
    private static final int PICK_AUDIO = 2;

    private String imageName;
    private String audioName;
    /**
     * Set only by a picture that was stored; it keeps its old value when copying fails.
     */
    private String tempImageName;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    /**
     * The name of the picture picked last, stored in the image dir.
     */
    public String getTempImageName() {
        return tempImageName;
    }

    /**
     * Runs before a picked sound is stored and replaces audioName.
     */
    public abstract void preSaveAudio();

    /**
     * Runs after a picked picture is stored under tempImageName.
     */
    public abstract void saveImage();

    public void pickImage() {
        pick("image/*", PICK_IMAGE);
    }

    public void pickAudio() {
        pick("audio/*", PICK_AUDIO);
    }

    private void pick(String type, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result with no content URI changes nothing.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            if (requestCode == PICK_IMAGE) {
                tempImageName = copyToNewFile(data.getData(), UtilsKt.getImageDir(), "image");
                // saveImage runs only after the copy succeeded, so getTempImageName already names
                // the new file.
                saveImage();
            } else if (requestCode == PICK_AUDIO) {
                // preSaveAudio runs even if the copy below then fails, and audioName then keeps
                // its old value.
                preSaveAudio();
                audioName = copyToNewFile(data.getData(), UtilsKt.getAudioDir(), "voice");
                ((TextView) findViewById(R.id.voiceInput)).setText(audioName);
            }
        } catch (IOException e) {
            // A failed copy is only logged, and the screen keeps its earlier names.
            Log.w("BasePickerActivity", "Cannot store the picked file", e);
        }
    }

    /**
     * Copies the content into a new file in dir, named after the prefix and the content's type.
     */
    private String copyToNewFile(Uri uri, File dir, String prefix) throws IOException {
        // A reported type image/png gives the extension png and a file named prefix plus digits
        // plus .png; an unknown type gives no suffix, so createTempFile uses .tmp.
        String type = getContentResolver().getType(uri);
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        // createTempFile makes a name not yet used in dir, so a second pick never overwrites the
        // first file.
        File file = File.createTempFile(prefix, extension == null ? null : "." + extension, dir);
        UtilsKt.copyFile(getContentResolver().openInputStream(uri), file);
        return file.getName();
    }
}
