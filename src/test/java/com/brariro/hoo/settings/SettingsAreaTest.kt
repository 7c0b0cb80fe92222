/*
 * Starts and tears down screens for the settings tests. start records every controller so that
 * closeFinished can later destroy the ones that have finished, and follow builds the next screen
 * from the intent the previous one started. The click helpers idle the main looper after each
 * click, so work posted by the click has run before the test looks. The database helpers run Room
 * calls on a new thread and join it, so the results are in place when they return.
 */
package com.brariro.hoo.settings

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.brariro.hoo.AppTest
import com.brariro.hoo.R
import com.brariro.hoo.db.AppDatabase
import com.brariro.hoo.model.login.UserBean
import com.brariro.hoo.utils.manager.LoginManager
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import unnamed.CommonDialog
import kotlin.concurrent.thread

/** What the settings tests share: starting screens the way the app does, clicks, popups, dialogs. */
abstract class SettingsAreaTest : AppTest() {

    /**
     * Controllers of the screens started here and not yet closed.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    protected fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().also { screens.add(it) }.get()

    /** Closes the finishing screens, as the system would (their observers and subscribers go). */
    protected fun closeFinished() = screens.filter { it.get().isFinishing }.forEach {
        // A closed screen leaves the list, so it is never destroyed twice.
        screens.remove(it)
        it.pause().stop().destroy()
    }

    /** Builds the screen [from] started last, from the intent it started it with. */
    protected fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        // nextStartedActivity pops the newest start, so this is the last screen the given activity
        // started.
        val next = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, next.component!!.className)
        return start(cls, next)
    }

    protected fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    protected fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /**
     * setText fires the field's text watchers just as typing would.
     */
    protected fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    /** The title bar's right-hand button (save / clear). */
    protected fun Activity.titleConfirm() = click(R.id.title_bar_right_confirm_tv)

    /**
     * The latest popup window shown anywhere in the application.
     */
    protected fun popup(): PopupWindow = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    protected fun PopupWindow.click(id: Int) {
        contentView.findViewById<View>(id).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** The last CommonDialog shown (loading dialogs may come after it). */
    protected fun commonDialog(): CommonDialog =
        ShadowDialog.getShownDialogs().filterIsInstance<CommonDialog>().last()

    protected fun CommonDialog.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** The logged-in user's row in the app's database (read off the main thread, as Room wants). */
    protected fun storedUser(id: String = LoginManager.getInstance().userId): UserBean? {
        var user: UserBean? = null
        // The thread is joined before returning, so the read has finished and user holds its
        // result.
        thread { user = AppDatabase.getInstance().userDao().getUserById(id) }.join()
        return user
    }

    /**
     * Runs any block of DAO calls on its own thread and waits for it to finish.
     */
    protected fun onDb(block: AppDatabase.() -> Unit) = thread { AppDatabase.getInstance().block() }.join()
}
