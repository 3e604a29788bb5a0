/*
 * Tests of the main screen. The first start is built from the app's configuration: the tab count
 * and colours, the background, the seeded contacts, a copied picture and the default layoutType. A
 * later start must not seed the contacts again. Further tests cover the storage permission request
 * and both of its answers, and search filtering the contact list by name or number. Others open
 * the contact screen for a new or an existing contact, and check the menu items that lead to
 * settings and to the AppsgeyserSDK calls, which are seen through what they write to the log.
 */
package ru.allaro.fakecall

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.preference.PreferenceManager
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.util.Log
import android.view.View

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

import ru.allaro.fakecall.config.Config
import ru.allaro.fakecall.domain.Contact
import ru.allaro.fakecall.util.getImageDir

class MainActivityTest : AppTest() {
    /**
     * Reaches the contact list inside its fragment. It throws if the fragment has no view yet, so
     * the activity must be set up first.
     */
    private val MainActivity.contacts: RecyclerView get() = contactListFragment.view!!.findViewById(R.id.list)

    @Test
    fun firstStartShowsTheConfiguredContactsInThreeTabs() {
        val main = startMain()
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        assertEquals(3, tabs.tabCount)
        // Both colours are compared with the configured values: the tab background directly and
        // the accent through Config.
        assertEquals(Color.parseColor("#1565C0"), (tabs.background as ColorDrawable).color)
        assertEquals(Color.parseColor("#FF6F00"), Config.accentColor)
        assertTrue(main.findViewById<View>(R.id.container).background is BitmapDrawable)
        assertEquals(listOf("Anna", "Office"), titles(main.contacts))
        // The bundled picture is copied under uploaded_data in the image directory, keeping its
        // asset path.
        assertTrue(File(getImageDir(), "uploaded_data/anna.png").isFile)
        // The first start stores layoutType "android6". This is why a scheduled call opens
        // FakeRingerActivityAndroid6 unless settings change it.
        assertEquals("android6", PreferenceManager.getDefaultSharedPreferences(app).getString("layoutType", null))

        // After a simulated process restart a second start finds the rows already there and adds
        // none, so the count stays at 2.
        newProcess()
        startMain()
        assertEquals(2, rows(Contact::class.java).size)
    }

    @Test
    fun permissionAnswerRelaunchesOrSetsUpAnyway() {
        // Built without startMain, the activity first asks for storage access and sets no pager
        // adapter until it gets an answer.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val request = shadowOf(main).lastRequestedPermission
        assertTrue(Manifest.permission.WRITE_EXTERNAL_STORAGE in request.requestedPermissions)
        assertNull(main.findViewById<android.support.v4.view.ViewPager>(R.id.pager).adapter)

        // A refusal still sets up the screen in place: the activity stays and lists the contacts.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        idle()
        assertFalse(main.isFinishing)
        assertEquals(listOf("Anna", "Office"), titles(main.contacts))

        // A grant finishes the activity and starts it again with its own intent.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertTrue(main.isFinishing)
        assertEquals(main.intent, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun searchNarrowsTheContactsByNameOrNumber() {
        val started = startMain()
        // A recreated activity, as after a rotation, gets its pages back from the fragment manager.
        val recreated = Robolectric.buildActivity(MainActivity::class.java).setup().recreate().get()
        idle()
        // Search must work on the recreated activity too, whose pages come back from the fragment
        // manager.
        for (main in listOf(started, recreated)) {
            val search = shadowOf(main).optionsMenu.findItem(R.id.action_search).actionView as SearchView
            // "ann" matches Anna regardless of case, "0199" matches Office through its number
            // +15550199, and an empty query brings back the full list.
            for ((query, names) in listOf("ann" to listOf("Anna"), "0199" to listOf("Office"), "" to listOf("Anna", "Office"))) {
                search.setQuery(query, false)
                idle()
                assertEquals(query, names, titles(main.contacts))
            }
        }
    }

    @Test
    fun addAndEditOpenTheContactScreen() {
        val main = startMain()
        // The add button opens an empty contact screen.
        main.contactListFragment.view!!.findViewById<View>(R.id.fab).performClick()
        assertEquals("", follow(CreateContactActivity::class.java).text(R.id.nameInput))

        // Row 1 is Office. Its screen shows the stored number in full.
        main.contacts.getChildAt(1).performClick()
        val screen = follow(CreateContactActivity::class.java)
        assertEquals("Office", screen.text(R.id.nameInput))
        assertEquals("+15550199", screen.text(R.id.numberInput))
    }

    @Test
    fun menuOpensSettingsAndReachesTheAdSdk() {
        val main = startMain()
        val menu = shadowOf(main).optionsMenu
        assertTrue(menu.findItem(R.id.main_menu_about_dialog).isVisible && menu.findItem(R.id.main_menu_offer_wall).isVisible)
        shadowOf(main).clickMenuItem(R.id.settings)
        follow(SettingsActivity::class.java)
        shadowOf(main).clickMenuItem(R.id.main_menu_about_dialog)
        shadowOf(main).clickMenuItem(R.id.main_menu_offer_wall)
        // The about dialog and the offer wall are recognised only by the log messages written
        // under this tag.
        val sdkCalls = ShadowLog.getLogsForTag("AppsgeyserSDK").map { it.msg }
        assertTrue(sdkCalls.toString(), "about dialog" in sdkCalls && "offer wall" in sdkCalls)
    }
}
