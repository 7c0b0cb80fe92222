/*
 * Starts MainActivity through Robolectric and checks its tab pager, the upgrade popup and
 * download, the double Back exit, new-intent handling and the saved font scale. Tests reach into
 * the activity's view model for the tab titles and the popup window, and drive the main looper by
 * hand so posted work and timers run. The upgrade test changes the backend's answer and resets it
 * in finally, even when an assertion fails.
 */
package com.brariro.hoo.start

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.viewpager.widget.ViewPager
import com.brariro.hoo.AppTest
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.home.MainActivity
import com.brariro.hoo.ui.fragment.home.ChatConversationListFragment
import com.brariro.hoo.ui.fragment.home.HomeFragment
import com.brariro.hoo.ui.fragment.home.MyTreasureFragment
import com.brariro.hoo.utils.sharepreference.PreferenceImpl
import com.brariro.hoo.viewmodel.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/** MainActivity: tabs, the upgrade check, Back, new intents and the saved font scale. */
class MainJobsTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * setup takes the activity through create, start and resume, so its views and view model exist
     * on return.
     */
    private fun main(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun pager(a: MainActivity) = a.findViewById<ViewPager>(R.id.main_vp)

    /**
     * Collects TextViews depth first in child order, so index 0 is the first tab title.
     */
    private fun texts(v: View): List<TextView> = when (v) {
        is TextView -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun threeTabsSwitchByTappingTheirTitles() {
        val a = main().get()
        // Idling the main looper lets the pager attach its fragments before they are looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // the pages the ViewPager has put in place
        assertEquals(listOf(HomeFragment::class.java, ChatConversationListFragment::class.java, MyTreasureFragment::class.java),
            (0 until pager(a).adapter!!.count).map {
                // FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>,
                // so the tag finds the fragment at each position.
                a.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.main_vp}:$it")!!.javaClass
            })
        val titles = texts(a.findViewById(R.id.main_tab))
        assertEquals(a.viewModel.tabTitlesLiveData.value, titles.map { it.text.toString() })
        // the titles emitted again: still the same three pages
        (a.viewModel.tabTitlesLiveData as MutableLiveData).value = a.viewModel.tabTitlesLiveData.value
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, pager(a).adapter!!.count)
        // Tapping a title moves the pager to that index.
        titles[2].performClick()
        assertEquals(2, pager(a).currentItem)
        titles[1].performClick()
        assertEquals(1, pager(a).currentItem)
    }

    @Test
    fun upgradeNoneOptionalForcedAndTheDownload() {
        val upgrade = main().get()
        // the backend's version is the app's own: nothing to offer
        val checked = MainViewModel::class.java.getDeclaredField("upgradeResult").apply { isAccessible = true }
        waitUntil("upgrade checked") { (checked.get(upgrade.viewModel) as LiveData<*>).value != null }
        assertNull(upgrade.viewModel.popupWindow)
        try {
            // Version 10001 with 1 gives a popup whose dismiss closes it and keeps the activity;
            // with 0 the popup is forced and dismissing it finishes the activity.
            backend.setUpgrade(10001, 1, "新版本说明")
            val optional = main().get()
            waitUntil("optional popup") { optional.viewModel.popupWindow?.isShowing == true }
            val popup = optional.viewModel.popupWindow!!
            assertEquals("新版本说明", popup.contentView.findViewById<TextView>(R.id.pop_update_content_tv).text.toString())
            popup.contentView.findViewById<View>(R.id.pop_update_dismiss_tv).performClick()
            assertFalse(popup.isShowing)
            assertFalse(optional.isFinishing)

            backend.setUpgrade(10001, 0, "必须更新")
            val forced = main().get()
            waitUntil("forced popup") { forced.viewModel.popupWindow?.isShowing == true }
            // an upgrade_id left from an earlier download the download manager no longer knows
            PreferenceImpl.getInstance().put("upgrade_id", 42L)
            // the public Download folder inside external storage, as on a device
            ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
            forced.viewModel.popupWindow!!.contentView.findViewById<View>(R.id.pop_update_confirm_tv).performClick()
            val downloads = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
            assertEquals(1, downloads.requestCount)
            assertEquals("http://127.0.0.1:${backend.port()}/files/apk/app-10001.apk", shadowOf(downloads.getRequest(0)).uri.toString())
            // brariro.apk is there from before, so the download manager saves brariro-1.apk: that one is installed
            val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "brariro-1.apk")
            // The saved file is set on the request by reflection, and marking the request
            // successful lets the app react as to a finished download.
            ReflectionHelpers.setField(downloads.getRequest(0), "mDestinationUri", Uri.fromFile(saved))
            shadowOf(downloads.getRequest(0)).status = DownloadManager.STATUS_SUCCESSFUL
            // The installer is an ACTION_VIEW activity whose data names the saved file.
            waitUntil("installer") { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
            assertEquals("brariro-1.apk", shadowOf(app).nextStartedActivity.data!!.lastPathSegment)
            forced.viewModel.popupWindow!!.dismiss()
            assertTrue(forced.isFinishing)
        } finally {
            backend.setUpgrade(10000, 1, "")
        }
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val a = main().get()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        a.dispatchKeyEvent(back)
        assertEquals(app.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        // At exactly 2000 ms the first press has expired: the second press shows the toast again
        // instead of exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        a.dispatchKeyEvent(back)
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(a.isFinishing)
        // 1999 ms after the second press the third one falls within the window and finishes the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999))
        a.dispatchKeyEvent(back)
        assertTrue(a.isFinishing)
    }

    @Test
    fun newIntentSwitchesTabOrExits() {
        val controller = main()
        shadowOf(Looper.getMainLooper()).idle()
        // main_home_index selects the tab; the exit extra resets the pager to tab 0 and finishes.
        controller.newIntent(Intent().putExtra("main_home_index", 2))
        assertEquals(2, pager(controller.get()).currentItem)
        assertFalse(controller.get().isFinishing)
        controller.newIntent(Intent().putExtra("exit", true))
        assertEquals(0, pager(controller.get()).currentItem)
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun savedFontScaleApplied() {
        PreferenceImpl.getInstance().put("font_size_scale", 1.3f)
        val a = main().get()
        // The saved scale becomes the configuration's fontScale.
        assertEquals(1.3f, a.resources.configuration.fontScale, 0.001f)
        // the tab titles are 16sp
        assertTrue(texts(a.findViewById(R.id.main_tab))[0].textSize > 16 * a.resources.displayMetrics.density)
    }
}
