/*
 * A base for the mine-tab tests, built on AppTest. It gives clock control of the main looper, taps
 * that respect the app's double-click interval, and readers for BaseQuickAdapter lists and their
 * empty views. It also reaches the test backend's private state through reflection. Login comes
 * from loggedInUser. seenBy and failThenReload swap LoginManager's random or hash for a while and
 * then put the saved values back, so the app's own session carries on afterwards. started() drains
 * Robolectric's queue of started activities so that later calls see only newer requests.
 */
package com.brariro.hoo.mine

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brariro.hoo.AppTest
import com.brariro.hoo.R
import com.brariro.hoo.utils.CommonUtils
import com.brariro.hoo.utils.EncryptUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.utils.sharepreference.PreferenceImpl
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL
import java.time.Duration

/** Steps shared by the mine-tab tests. */
abstract class MineTest : AppTest() {
    protected val app get() = RuntimeEnvironment.getApplication()
    protected val login get() = LoginManager.getInstance()
    protected val prefs get() = PreferenceImpl.getInstance()

    /** A private field: state no hook reaches. */
    protected fun Any.field(name: String) = (this as? Class<*> ?: javaClass).getDeclaredField(name).apply { isAccessible = true }

    // the app's double-click guard outlives a test; the clock it reads does not
    @Before
    fun clearClickGuard() = CommonUtils.field("lastClickTime").set(CommonUtils, null)

    /**
     * Advances the main looper's clock by ms and runs whatever becomes due; 0 runs only what is
     * due now.
     */
    protected fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Twenty rounds of 50 ms of looper time and 25 ms of real sleep, 1000 ms and 500 ms in all.
     * This lets background work post back and be run.
     */
    protected fun settle() = repeat(20) { idle(50); Thread.sleep(25) }

    /** [loggedInUser]; its LoginActivity leaves the event bus, as its destruction would. */
    protected fun user(phone: String) = loggedInUser(phone).also { EventBus::class.java.field("defaultInstance").set(null, null) }

    /** A user's tap: on a shown, enabled view, after the double-click interval. */
    protected fun tap(v: View) {
        // 600 ms of looper time passes first to get past the click guard. Old toasts are cleared
        // so that toast() sees only the ones this tap causes.
        idle(600)
        ShadowToast.reset()
        shadowOf(v).checkedPerformClick()
        idle()
    }

    protected fun tap(a: Activity, id: Int) = tap(a.findViewById<View>(id))
    protected fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    protected fun texts(a: Activity, vararg ids: Int) = ids.map { text(a, it) }
    protected fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
    protected fun toast(text: String) = waitUntil("toast $text") { ShadowToast.getTextOfLatestToast()?.toString() == text }
    protected val popup get() = shadowOf(app).latestPopupWindow

    protected val RecyclerView.items get() = (adapter as BaseQuickAdapter<*, *>).data
    private val RecyclerView.emptyView get() = (adapter as BaseQuickAdapter<*, *>).emptyLayout?.findViewById<TextView>(R.id.view_empty_tv)
    protected val RecyclerView.emptyText get() = emptyView?.text?.toString()

    /** Lists [open]ed with the login lost show the error view; with the login back, a tap on it reloads. */
    protected fun failThenReload(open: () -> List<RecyclerView>): List<RecyclerView> {
        val good = login.serverRandom
        // A random the backend does not accept makes every list request fail.
        login.serverRandom = "00000000"
        val lists = open()
        waitUntil("error views") { lists.all { it.emptyText == app.getString(R.string.loading_error) } }
        login.serverRandom = good
        // Tapping each error view reloads its list under the restored login.
        lists.forEach { tap(it.emptyView!!) }
        return lists
    }

    protected fun row(rv: RecyclerView, position: Int): View {
        // Scrolling first makes the row bound so its view holder exists; the 100 ms idle lets
        // layout run.
        rv.scrollToPosition(position)
        idle(100)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A full first page; scrolling to its end brings the rest, [all] rows. */
    protected fun pages(rv: RecyclerView, all: Int) {
        // A first page holds 15 rows. Scrolling to the last adapter item loads more, until all
        // rows are in.
        waitUntil("first page") { rv.items.size == 15 }
        idle(100)
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        waitUntil("next page") { idle(100); rv.items.size == all }
    }

    /** The screen the app asked for last. */
    protected fun started(): Intent? = shadowOf(app).nextStartedActivity.also {
        // The rest of the queue is emptied, so a later call sees only screens requested after this
        // one.
        while (shadowOf(app).nextStartedActivity != null) continue
    }

    protected fun started(cls: Class<*>): Intent = started()!!.also { assertEquals(cls.name, it.component!!.className) }

    /**
     * The intent defaults to the one started() checks, so the screen opens as the app asked for
     * it.
     */
    protected fun <T : Activity> open(cls: Class<T>, intent: Intent = started(cls)): T = Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * The link id is the part of the share URL after lnkId=.
     */
    protected fun share(video: String = "1001") = runBlocking { api.getShareInfo(video) }.data.shareUrl.substringAfter("lnkId=")

    /** A new user opens the shared link [lnk] (and buys video 1001 through it); the app's login is kept. */
    protected fun seenBy(phone: String, lnk: String, buys: Boolean = false): String {
        // The app's own random and hash are saved here and restored at the end, because the new
        // user's login overwrites both.
        val saved = login.serverRandom to prefs.getString("ps256")!!
        runBlocking {
            api.getVerificationCode(phone, "0")
            val code = backend.lastCode(phone, "0")
            login.serverRandom = api.getRandomUser(phone, "5").data.random
            login.setPsd(EncryptUtils.getSHA256String(code))
            api.verifyPhoneLogin(phone, code, "0", "", "", "", "")
            // Opening the backend's share page as the new user, with their random and hash,
            // records the visit through that link.
            URL(backend.webBase() + "share?lnkId=$lnk&random=${login.serverRandom}&ps256=${prefs.getString("ps256")}").readText()
            // An order for video 1001 through the link is created and then marked paid on the
            // backend.
            if (buys) backend.markPaid(api.createOrder(1016, 1001, 2, "127.0.0.1", 9.9, lnk).data.orderNum)
        }
        login.serverRandom = saved.first
        login.setPsd(saved.second)
        return backend.userIdOf(phone)
    }

    /**
     * Locked on backend so the read does not overlap other code that locks it.
     */
    protected fun <T> backendState(name: String): T = synchronized(backend) { backend.field(name).get(backend) as T }

    protected fun setBackendUser(phone: String, name: String, value: Any) = synchronized(backend) {
        // Sets a private field on the user's record, found in the backend's users map by id.
        backendState<Map<String, Any>>("users")[backend.userIdOf(phone)]!!.let { it.field(name).set(it, value) }
    }
}
