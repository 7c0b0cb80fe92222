/*
 * TestBackend starts a local Backend once per JVM, points ApiConfig at it and refuses every
 * connection to any other host. AppTest subclasses get backend and api. Before each test they
 * reset stored state; they also record each screen's lifecycle, so the state can be torn down in
 * reverse order after the test. waitUntil pumps the main looper until a condition holds, and
 * loggedInUser drives the SMS login path with the real requests until a login is stored.
 */
package com.brariro.hoo

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.view.WindowManagerGlobal
import com.brariro.hoo.db.AppDatabase
import com.brariro.hoo.model.login.UserBean
import com.brariro.hoo.ui.activity.login.LoginActivity
import com.brariro.hoo.utils.EncryptUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.utils.sharepreference.PreferenceImpl
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowInstrumentation
import stubs.backend.Backend
import unnamed.ApiConfig
import unnamed.ApiService
import unnamed.RetrofitClient
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI
import kotlin.concurrent.thread

/**
 * The replacement backend, started once per test JVM; the app's ApiConfig points at it. Only
 * this machine is reached: calls of the served SDKs (Alipay's PayTask/AuthTask) to their own
 * servers go to a closed local port and fail at once.
 */
object TestBackend {
    /**
     * lazy: the first access, from resetAppState, starts the backend, and later tests reuse it.
     */
    val backend: Backend by lazy {
        // Port 0 yields a free port; the socket is closed at once, so nothing listens there and
        // every connection to it is refused.
        val closed = ServerSocket(0).use { it.localPort }
        // The default selector is captured before it is replaced, so local hosts still get the
        // default choice.
        val direct = ProxySelector.getDefault()
        ProxySelector.setDefault(object : ProxySelector() {
            // A request to any other host gets an HTTP proxy on the closed port, a raw socket gets
            // a SOCKS one, and both are refused immediately.
            override fun select(uri: URI) = if (uri.host in listOf("127.0.0.1", "localhost")) direct.select(uri) else
                listOf(Proxy(if (uri.scheme == "socket") Proxy.Type.SOCKS else Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", closed)))
            // Failures are not recorded; the caller gets the refused connection itself.
            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) = Unit
        })
        // Port 0 lets the backend choose a free port. The URLs are set before the lazy value
        // returns, so the first test's calls already go to the backend.
        Backend.start(0).also {
            ApiConfig.BASE_URL = it.apiBase()
            ApiConfig.WEB_BASE_URL = it.webBase()
        }
    }
}

/**
 * Base of the app's tests: the backend running, and the app's own stored state (preferences,
 * database) emptied before each test, since its singletons outlive one Robolectric application.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Reading it starts the backend if it is not running yet.
     */
    protected val backend: Backend get() = TestBackend.backend

    /**
     * Each access creates a new service from the RetrofitClient singleton.
     */
    protected val api: ApiService
        get() = RetrofitClient.getInstance().createService(ApiService::class.java)

    /** The screens this test has opened and not destroyed: 0 created, 1 started, 2 resumed. */
    private val screens = LinkedHashMap<Activity, Int>()

    @Before
    fun resetAppState() {
        // Each test gets a fresh Robolectric application, so the callbacks are registered again on
        // each one before its screens are created.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, state: Bundle?) { screens[activity] = 0 }
            override fun onActivityStarted(activity: Activity) { screens[activity] = 1 }
            override fun onActivityResumed(activity: Activity) { screens[activity] = 2 }
            override fun onActivityPaused(activity: Activity) { screens[activity] = 1 }
            override fun onActivityStopped(activity: Activity) { screens[activity] = 0 }
            override fun onActivitySaveInstanceState(activity: Activity, state: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) { screens.remove(activity) }
        })
        // Touching the lazy value starts the backend and sets ApiConfig before any app call runs.
        TestBackend.backend
        PreferenceImpl.instance.clear()
        // Room refuses clearAllTables() on the main thread
        thread { AppDatabase.getInstance().clearAllTables() }.join()
        // a fresh default EventBus: screens of earlier tests stay registered on the old one
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Destroys every screen the test left open and closes every window (popups, dialogs): their
     * views, frames and screen coroutines would otherwise run on in later tests, after this
     * test's application is gone.
     */
    @After
    fun closeScreens() {
        val instrumentation = ShadowInstrumentation.getInstrumentation()
        // The newest screen is torn down first, so screens close in the reverse of their opening
        // order.
        for ((activity, state) in screens.entries.reversed()) {
            // Each step follows the lifecycle order: a resumed screen is paused, stopped and
            // destroyed, a started one stopped and destroyed, and a created one only destroyed.
            if (state == 2) instrumentation.callActivityOnPause(activity)
            if (state >= 1) instrumentation.callActivityOnStop(activity)
            instrumentation.callActivityOnDestroy(activity)
        }
        // With a null token, closeAll removes every remaining window root.
        WindowManagerGlobal.getInstance().closeAll(null, null, null)
        // Runs the messages that the destroys and window closes posted.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper (and so the app's coroutines and callbacks) until [done] holds. */
    protected fun waitUntil(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
        // Each pass idles the looper before checking, so a condition that already holds returns
        // after one pass; on timeout the AssertionError names what.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            // The pause gives the backend and other background threads time to progress between
            // passes.
            Thread.sleep(20)
        }
    }

    /**
     * A user registered and logged in by SMS code, the way VerificationCodeFragment and
     * LoginManager.initLogin do it; [password], when given, is set through setPsd as
     * SetPsdFragment does.
     */
    protected fun loggedInUser(phone: String, password: String? = null): UserBean {
        val login = LoginManager.getInstance()
        val user = runBlocking {
            api.getVerificationCode(phone, "0")
            // No SMS is involved: lastCode reads back the code that the previous request created.
            val code = backend.lastCode(phone, "0")
            login.serverRandom = api.getRandomUser(phone, "5").data.random
            // setPsd receives the SHA-256 of the code, and verifyPhoneLogin is called with the
            // plain code.
            login.setPsd(EncryptUtils.getSHA256String(code))
            val user = api.verifyPhoneLogin(phone, code, "0", "", "", "", "").data
            if (password != null) {
                api.setPassword(EncryptUtils.getSHA256String(password), 1, "")
                // hasPsd is set on the returned bean, so the stored login reflects the new
                // password without fetching the user again.
                user.hasPsd = true
            }
            user
        }
        // setup() takes LoginActivity through create, start and resume; screens records it, so
        // closeScreens destroys it after the test.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // initLogin completes through work on the main looper, so the test pumps the looper until
        // isLogin reports true.
        login.initLogin(LoginManager.TYPE_PSD, user, activity)
        waitUntil("login stored") { login.isLogin() }
        return user
    }
}
