/*
 * A shared fixture for the login tests, built on AppTest's api, backend and waitUntil. It
 * registers an EventBus subscriber that records the types of posted events, and creates backend
 * accounts through the same API calls the app's code login makes. It keeps one LoginActivity at a
 * time, destroying the previous one before the next is built, and reads the current page from the
 * navigation controller. WeChat replies are produced by the SDK's MMessageActV2, so the intents
 * look like real ones. account and passwordAccepted overwrite LoginManager's random and hash, so
 * they must run before the page under test relies on them, or after its checks.
 */
package com.brariro.hoo.login

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.navigation.findNavController
import com.brariro.hoo.AppTest
import com.brariro.hoo.R
import com.brariro.hoo.db.AppDatabase
import com.brariro.hoo.model.login.UserBean
import com.brariro.hoo.ui.activity.login.LoginActivity
import com.brariro.hoo.utils.EncryptUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.utils.sharepreference.PreferenceImpl
import com.brariro.hoo.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import unnamed.MessageEvent
import kotlin.concurrent.thread

/** Shared steps of the login tests: the backend's accounts, LoginActivity's pages, WeChat's answers. */
abstract class LoginTestBase : AppTest() {

    /** What the app posts on the default EventBus. */
    class Posted {
        /**
         * Filled in on whichever thread posts the event; tests read it after waiting on the main
         * looper.
         */
        val types = mutableListOf<String>()
        @Subscribe
        fun on(event: MessageEvent) { types += event.type }
    }

    /**
     * A new Posted per test instance, so counts start at zero in each test.
     */
    protected val posted = Posted()
    protected val login get() = LoginManager.instance
    protected val prefs get() = PreferenceImpl.instance
    protected lateinit var activity: LoginActivity

    @Before
    fun listen() = EventBus.getDefault().register(posted)

    /**
     * An account made through the backend the way the app's code login makes one, with a password
     * and a WeChat bound when given; the app is signed out after. Returns the backend's last UserBean.
     */
    protected fun account(phone: String, password: String? = null, wechat: String? = null): UserBean {
        // The SMS code's hash serves as the password for verifyPhoneLogin, paired with a random
        // fetched under purpose "5", just as the app's code login does. setPassword and bindWechat
        // then run under that login's token.
        val user = runBlocking {
            api.getVerificationCode(phone, "0")
            val code = backend.lastCode(phone, "0")
            login.serverRandom = api.getRandomUser(phone, "5").data.random
            login.setPsd(sha(code))
            var user = api.verifyPhoneLogin(phone, code, "0", "", "", "", "").data
            if (password != null) api.setPassword(sha(password), 1, "")
            if (wechat != null) user = api.bindWechat(wechat).data
            user
        }
        // Clearing the preferences drops the random and the hash, so the app starts the test
        // signed out.
        prefs.clear()
        return user
    }

    private var screen: ActivityController<LoginActivity>? = null

    /** A new LoginActivity; the finished one before it is destroyed, as the system does. */
    protected fun start(): LoginActivity {
        // The previous controller is torn down in lifecycle order. It is null on the first start,
        // so nothing is torn down then.
        screen?.pause()?.stop()?.destroy()
        screen = Robolectric.buildActivity(LoginActivity::class.java).setup()
        activity = screen!!.get()
        // Idling lets work posted during startup, such as the first navigation, finish before the
        // test acts.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    protected val destination get() = activity.findNavController(R.id.login_nav_host_fragment).currentDestination?.id
    /**
     * Waits instead of checking once, since navigation can follow a network answer. The entry name
     * makes a failure message readable.
     */
    protected fun at(dest: Int) = waitUntil("page " + activity.resources.getResourceEntryName(dest)) { destination == dest }
    protected fun <T : View> view(id: Int): T = activity.findViewById(id)
    protected fun type(id: Int, text: String) = view<EditText>(id).setText(text)
    /** A user's tap: only on a shown, enabled view. */
    protected fun tap(id: Int) = shadowOf(view<View>(id)).checkedPerformClick()
    protected fun toast(text: String) = waitUntil("toast $text") { ShadowToast.getTextOfLatestToast()?.toString() == text }
    protected fun sha(s: String) = EncryptUtils.getSHA256String(s)
    protected fun row(userId: String): UserBean? {
        var user: UserBean? = null
        // The query runs on a separate thread and is joined at once, keeping it off the main
        // thread.
        thread { user = AppDatabase.getInstance().userDao().getUserById(userId) }.join()
        return user
    }

    /**
     * The Intent the WeChat app sends to WXEntryActivity: [message]'s bundle through the SDK's own
     * channel (MMessageActV2), which picks the entry class and signs the content.
     */
    protected fun fromWechat(message: (Bundle) -> Unit): Intent {
        val app = RuntimeEnvironment.getApplication()
        val extras = Bundle()
        message(extras)
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp?appid=" + prefs.getString("wechat_app_id")
            bundle = extras
        })
        // MMessageActV2.send starts an activity, which Robolectric records instead. That recorded
        // Intent is returned once it is confirmed to target WXEntryActivity.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WXEntryActivity::class.java.name, intent.component!!.className)
        return intent
    }

    protected fun authResp(code: String): (Bundle) -> Unit =
        { SendAuth.Resp().apply { this.code = code; errCode = 0; state = "wechat_sdk_example_app" }.toBundle(it) }

    /** WeChat answering the app's auth request with [code]. */
    protected fun wechatAnswers(code: String) {
        // Building and setting up the entry delivers the answer through its normal startup
        // handling.
        Robolectric.buildActivity(WXEntryActivity::class.java, fromWechat(authResp(code))).setup()
    }

    /** Code mode of LoginFragment and the backend's SMS code typed into VerificationCodeFragment. */
    protected fun codeLogin(phone: String) {
        tap(R.id.title_bar_right_confirm_tv)
        type(R.id.username, phone)
        waitUntil("login enabled") { view<View>(R.id.login).isEnabled }
        tap(R.id.login)
        at(R.id.verificationCodeFragment)
        // Typing a full code completes the entry widget, which sends the verification request.
        type(R.id.verification_code_et, backend.lastCode(phone, "0"))
    }

    protected fun passwordAccepted(phone: String, password: String): Boolean = runBlocking {
        // The random from purpose "3" and the password's hash form the token that loginByNumber
        // sends. Both overwrite LoginManager's values.
        login.serverRandom = api.getRandomUser(phone, "3").data.random
        login.setPsd(sha(password))
        api.loginByNumber(phone).isSuccess
    }

    protected fun assertStarted(cls: Class<*>) =
        assertEquals(cls.name, shadowOf(activity).nextStartedActivity?.component?.className)
}
