/*
 * Runs one launch from a fresh state. Preferences, the database and the EventBus default are reset
 * so that the app starts as if just installed. The launcher activity is launched, any permission
 * it asks for is granted, and the screen is settled before the consent report. Agreeing on the
 * privacy popup finishes the start activity; the intent it started is launched next, settled and
 * reported. The stored agreement and the tab titles are then checked against that report. For each
 * screen, launch, settle and report are called in that order.
 */
package com.brariro.hoo.launch

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.brariro.hoo.R
import com.brariro.hoo.ShiAoApplication
import com.brariro.hoo.TestBackend
import com.brariro.hoo.db.AppDatabase
import com.brariro.hoo.ui.activity.home.MainActivity
import com.brariro.hoo.utils.sharepreference.PreferenceImpl
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.ApiConfig
import java.io.File
import java.time.Duration
import kotlin.concurrent.thread

/**
 * The app's launcher: does the host's part and no more. Uses the backend at -Dhoo.server=URL
 * (ApiConfig reads that property) or starts the replacement backend in-process; installs the app
 * afresh; starts the manifest's launcher activity the way Android does, answers the system's
 * permission dialog with "allow", lets time run, and starts each activity the app asks for.
 * What the screen shows is written to target/launch/: consent.txt/.png (the start screen once
 * the countdown is over) and screen.txt/.png (after the user agrees), the PNGs where
 * Robolectric draws natively (see LaunchRunner).
 *
 *     mvn -B clean test -Dtest=LaunchApp [-Dhoo.server=http://127.0.0.1:8765]
 *
 * CI runs it too: the app starts and shows MainActivity after consent.
 */
@RunWith(LaunchRunner::class)
class LaunchApp {
    /**
     * mkdirs runs when the test object is created, so the folder exists before report writes into
     * it.
     */
    private val out = File("target/launch").apply { mkdirs() }

    @Test
    fun appStartsAndShowsMainActivityAfterConsent() {
        // TestBackend.backend is read only to start the backend; with -Dhoo.server set, this step
        // is skipped.
        if (System.getProperty("hoo.server") == null) TestBackend.backend
        println("launch: backend ${ApiConfig.BASE_URL}")
        // a fresh install (the app's singletons may outlive an earlier test's application)
        PreferenceImpl.instance.clear()
        // clearAllTables runs on a worker thread that is joined, since Room rejects it on the main
        // thread.
        thread { AppDatabase.getInstance().clearAllTables() }.join()
        // Nulling the private default instance makes the next EventBus.getDefault() build a new
        // bus, without the subscribers of earlier applications.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)

        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is ShiAoApplication)
        val start = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // Applies only when the start activity asked for permissions: they are granted to the app,
        // and the result is delivered with every entry granted.
        shadowOf(start.get()).lastRequestedPermission?.let { asked ->
            shadowOf(app).grantPermissions(*asked.requestedPermissions)
            start.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }
        settle()
        report("consent")
        val popup = shadowOf(app).latestPopupWindow
        assertTrue("the privacy popup is up", popup.isShowing)

        popup.contentView.findViewById<android.view.View>(R.id.pop_privacy_policy_agree_tv).performClick()
        // Agreeing finishes the start screen, and the activity it requested is read before the
        // start screen is destroyed.
        assertTrue(start.get().isFinishing)
        val next = shadowOf(start.get()).nextStartedActivity
        start.pause().stop().destroy()
        val main = launch(next).get() as MainActivity
        settle()
        val screen = report("screen")
        // The agreement is stored as the integer 1 under has_agree_privacy.
        assertEquals(1, PreferenceImpl.getInstance().getInteger("has_agree_privacy"))
        // Every tab title must appear in the report as a text line, which Screen writes after a
        // colon.
        for (title in main.viewModel.tabTitlesLiveData.value!!) assertTrue(title, screen.contains(": $title"))
    }

    /** Starts the activity an intent names, as Android's activity manager does. */
    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: Intent): ActivityController<Activity> =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()

    /** Lets time pass (at least the start screen's countdown) until the screen stops changing. */
    private fun settle() {
        var shown = ""
        var still = 0
        val end = System.currentTimeMillis() + 15_000
        var ran = 0
        // Stops when at least 1500 ms of looper time has run and ten steps in a row have left the
        // text unchanged, or after 15 s of wall time. A screen that is steady from the start
        // therefore stops at 1500 ms, after 15 steps.
        while ((ran < 1500 || still < 10) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            ran += 100
            // The real sleep gives background threads time to post their results between looper
            // steps.
            Thread.sleep(50)
            val now = Screen.text()
            if (now == shown) still++ else still = 0
            shown = now
        }
    }

    private fun report(name: String): String {
        val text = Screen.text()
        File(out, "$name.txt").writeText(text)
        println("launch: $name\n$text")
        // Otherwise only the text file is written for this screen.
        if (Screen.canDraw) Screen.png(File(out, "$name.png"))
        else println("launch: no $name.png: legacy graphics here (Robolectric draws natively on linux x86_64, mac, windows)")
        return text
    }
}
