/*
 * Shows the settings screen with its action bar and status bar coloured from Config. It hosts
 * PrefsFragment, which inflates the preferences from R.xml.fragment_settings. The Up button closes
 * the screen, and resume and pause are forwarded to AppsgeyserSDK.
 */
package ru.allaro.fakecall

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.preference.PreferenceFragmentCompat
import android.view.MenuItem

import com.appsgeyser.sdk.AppsgeyserSDK

import ru.allaro.fakecall.config.Config

class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        supportActionBar?.setBackgroundDrawable(ColorDrawable(Config.primaryColor))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Window.statusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Config.primaryDarkColor
        }
        // This runs on every onCreate, including recreation after rotation, so a fresh fragment
        // replaces any restored one.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, PrefsFragment())
                .commit()
    }

    class PrefsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.fragment_settings, rootKey)

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // This is the Up arrow enabled above; it just finishes, returning to whatever screen
            // is below rather than navigating to a declared parent.
            android.R.id.home -> {
                finish()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        AppsgeyserSDK.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        AppsgeyserSDK.onPause(this)
    }
}
