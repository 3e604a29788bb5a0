/*
 * Hosts three list fragments in a tabbed view pager and turns the events they post on EventBus
 * into launches of the create and edit activities. On API 23 and above without storage permission,
 * onCreate asks for permissions and leaves setup to onRequestPermissionsResult; otherwise it runs
 * initConfig and then initView at once. initConfig loads Config and seeds the contact table from
 * it, and initView builds the pager, tabs, colours and background from Config, so initConfig must
 * run first. The three fragments are lazy properties shared by the adapter, the page listener and
 * the search view. The bus registration made in onCreate is undone in onDestroy, and the ad SDK's
 * lifecycle calls are passed on in onResume and onPause.
 */
package ru.allaro.fakecall

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.MenuItemCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem

import com.appsgeyser.sdk.AppsgeyserSDK
import com.appsgeyser.sdk.ads.AdView
import com.raizlabs.android.dbflow.config.FlowManager

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.allaro.fakecall.base.view.ContactListView
import ru.allaro.fakecall.base.view.SchedulledCallListView
import ru.allaro.fakecall.base.view.SchedulledSmsListView
import ru.allaro.fakecall.config.Config
import ru.allaro.fakecall.domain.Contact
import ru.allaro.fakecall.event.CreateContactEvent
import ru.allaro.fakecall.event.CreateScheduleEvent
import ru.allaro.fakecall.event.EditContactEvent
import ru.allaro.fakecall.event.EditScheduleEvent
import ru.allaro.fakecall.util.once

class MainActivity : AppCompatActivity() {

    /**
     * Stays null until initView runs, so onResume and onPause call it with safe calls and still
     * work while setup waits on a permission request.
     */
    var adView: AdView? = null

    // A recreated activity takes the pages that its fragment manager restored, as the pager does.
    val contactListFragment: ContactListView by lazy { restored() ?: ContactListView() }
    val scheduledCallFragment: SchedulledCallListView by lazy { restored() ?: SchedulledCallListView() }
    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private lateinit var mPagerAdapter: PagerAdapter

    /**
     * Because it is lazy, the instance is looked up or created only on first access, from getItem
     * or onPageSelected, and not when the activity is constructed.
     */
    val scheduledSmsFragment: SchedulledSmsListView by lazy { restored() ?: SchedulledSmsListView() }

    /**
     * Takes the first fragment of type T that the support fragment manager already holds. On a
     * fresh start this is null, and the lazy property then creates a new instance.
     */
    private inline fun <reified T : Fragment> restored(): T? = supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in onCreate, so the bus stops keeping this destroyed activity
        // and stops delivering events to it.
        EventBus.getDefault().unregister(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // On API 23 and above the permission is checked at run time. Below that level the
        // permissions come with the install, so setup runs straight away.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Check Permissions Now
            val permissionCheck = ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // Only the storage permission is checked here, although the call-log permission is
            // requested with it. Its state never decides whether setup runs.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_CALL_LOG),
                        PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)
            } else {
                initConfig()
                initView()
            }
        } else {
            initConfig()
            initView()
        }
        // Registration happens on both paths, so events can arrive before initView has run when
        // setup waits on permissions.
        EventBus.getDefault().register(this)


        // The widget id, the start-event name and the template version all come from string
        // resources.
        AppsgeyserSDK.takeOff(this,
                this.getString(R.string.widgetID),
                this.getString(R.string.app_metrica_on_start_event),
                this.getString(R.string.template_version))
    }


    fun initView() {
        if (supportActionBar != null) {
            supportActionBar!!.elevation = 0f
        }
        // Instantiate a PagerAdapter.
        mPagerAdapter = ScreenSlidePagerAdapter(supportFragmentManager)
        pager.adapter = mPagerAdapter
        // With three pages and a limit of 3, every page stays attached from any position, so the
        // state adapter does not tear down fragments while the user swipes.
        pager.offscreenPageLimit = 3

        // Refresh the menu and the floating buttons when the page changes.
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // invalidateOptionsMenu makes onCreateOptionsMenu run again, so the search item
            // follows the current page. showFab is called on all three fragments, whichever page
            // was selected.
            override fun onPageSelected(position: Int) {
                invalidateOptionsMenu()
                contactListFragment.showFab()
                scheduledCallFragment.showFab()
                scheduledSmsFragment.showFab()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        supportActionBar?.setBackgroundDrawable(ColorDrawable(Config.primaryColor))
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = Config.primaryDarkColor
        }
        tabs.setBackgroundColor(Config.primaryColor)
        tabs.setSelectedTabIndicatorColor(Config.accentColor)


        // The tabs are built from the adapter here, so the icons must be set afterwards. Indexes
        // 0, 1 and 2 follow the order in getItem.
        tabs.setupWithViewPager(pager)
        tabs.getTabAt(0)?.setIcon(R.drawable.ic_person_white_24dp)
        tabs.getTabAt(1)?.setIcon(R.drawable.ic_phone_white_24dp)
        tabs.getTabAt(2)?.setIcon(R.drawable.ic_message_white_24dp)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // On API 24 and above, the system settings screen for notification policy access opens
        // each time initView runs while that access is not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !notificationManager.isNotificationPolicyAccessGranted) {
            val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
            startActivity(intent)
        }
        adView = findViewById<AdView>(R.id.adView)
        container.setBackgroundDrawable(Config.backgroundImage)
    }


    fun initConfig() {
        // Must come before applyContacts, which reads Config.contactList.
        Config.init(applicationContext)
        applyContacts()
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        preferences.once("callView") {
            val prefs = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
            prefs.edit().putString("layoutType", Config.callView).apply()
        }
    }

    /**
     * MAIN mode delivers the event on the UI thread, whatever thread posted it, before the
     * activity is started.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EditScheduleEvent) {
        val intent = Intent(this, CreateEditScheduleActivity::class.java)
        // With a null scheduledItemId the "scheduleItemId" extra is left out. isSms is always put,
        // directly on the intent rather than in the bundle.
        event.scheduledItemId?.let {
            val b = Bundle()
            b.putLong("scheduleItemId", it)
            intent.putExtras(b)
        }
        intent.putExtra("isSms", event.isSms)
        startActivity(intent)

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CreateScheduleEvent) {
        val intent = Intent(this, CreateEditScheduleActivity::class.java)
        val b = Bundle()
        // The contact id is optional, but isSms is always written to the bundle.
        event.contactId?.let {
            b.putLong("contactId", it)
        }
        b.putBoolean("isSms", event.isSms)
        intent.putExtras(b)
        startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: CreateContactEvent) {
        val intent = Intent(this, CreateContactActivity::class.java)
        // The full-screen banner for placement "on_start" starts loading before the contact screen
        // opens. The same happens in the edit handler.
        AppsgeyserSDK.getFullScreenBanner(this).load("on_start")
        startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EditContactEvent) {
        val intent = Intent(this, CreateContactActivity::class.java)
        val b = Bundle()
        b.putLong("contactId", event.contactId)
        intent.putExtras(b)
        AppsgeyserSDK.getFullScreenBanner(this).load("on_start")
        startActivity(intent)
    }

    override fun onBackPressed() {
        // Back moves one page to the left, so from page 2 it takes two presses to reach page 0 and
        // a third to leave.
        if (pager.currentItem == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed()
        } else {
            // Otherwise, select the previous step.
            pager.currentItem = pager.currentItem - 1
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu, menu)
        val searchItem = menu.findItem(R.id.action_search)
        // Search is shown only on the contacts page. onPageSelected re-runs this method, so the
        // visibility stays current.
        searchItem.isVisible = pager.currentItem == 0
        val searchView = MenuItemCompat.getActionView(searchItem) as SearchView
        // Query text goes only to the contacts fragment, which serves as the listener.
        searchView.setOnQueryTextListener(contactListFragment)
        // The SDK answers through callbacks, and each one shows or hides its item on the menu
        // instance captured here.
        AppsgeyserSDK.isAboutDialogEnabled(this, object : AppsgeyserSDK.OnAboutDialogEnableListener {
            override fun onDialogEnableReceived(isEnable: Boolean) {
                if (!isEnable) {
                    menu.findItem(R.id.main_menu_about_dialog).isVisible = false
                } else {
                    menu.findItem(R.id.main_menu_about_dialog).isVisible = true
                }
            }
        })
        AppsgeyserSDK.isOfferWallEnabled(this, object : AppsgeyserSDK.OfferWallEnabledListener {
            override fun isOfferWallEnabled(isEnable: Boolean) {
                if (!isEnable) {
                    menu.findItem(R.id.main_menu_offer_wall).isVisible = false
                } else {
                    menu.findItem(R.id.main_menu_offer_wall).isVisible = true
                }
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    private fun applyContacts() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this@MainActivity)
        // Each contact in Config.contactList is inserted into the Contact table, inside a block
        // passed to once under the key "contactsApplied".
        preferences.once("contactsApplied") {
            for (contact in Config.contactList) {
                // The writable database is fetched again for each contact in the loop.
                val databaseWrapper = FlowManager.getWritableDatabaseForTable(Contact::class.java)
                FlowManager.getModelAdapter<Contact>(Contact::class.java).insert(contact, databaseWrapper)
            }
        }
    }

    /**
     * A simple pager adapter that represents the contact, scheduled call and scheduled SMS lists,
     * in sequence.
     */
    private inner class ScreenSlidePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {


        override fun getItem(position: Int): Fragment {
            // Any position outside 0 to 2 falls back to the contacts fragment. getCount reports 3,
            // so the pager asks only for 0, 1 and 2.
            when (position) {
                0 -> return contactListFragment
                1 -> return scheduledCallFragment
                2 -> return scheduledSmsFragment
                else -> return contactListFragment
            }
        }

        override fun getCount(): Int {
            return 3
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The three handled items return true, and any other item goes to the superclass.
        when (item.itemId) {
            R.id.settings -> {
                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)
                return true
            }
            R.id.main_menu_about_dialog -> {
                AppsgeyserSDK.showAboutDialog(this)
                return true
            }
            R.id.main_menu_offer_wall -> {
                AppsgeyserSDK.showAdWall(this)
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        adView?.onResume()
        AppsgeyserSDK.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        adView?.onPause()
        AppsgeyserSDK.onPause(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        // The request code 1539 links this callback to the request made in onCreate.
        if (requestCode == PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // Check if the first requested permission has been granted
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                finish()
                startActivity(intent)

            } else {
                initConfig()
                initView()
            }
        }
    }

    companion object {
        private val PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1539
    }
}
