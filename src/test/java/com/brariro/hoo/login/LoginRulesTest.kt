/*
 * Pins down the rules the login flows rest on. These are the input filters and button enabling in
 * both modes of LoginFragment, the hash and token formulas as the backend checks them, and each
 * branch of LoginManager.initLogin. They also cover dropping a leftover random on back, and how
 * WXEntryActivity handles intents that come from WeChat. initLogin is called directly on a started
 * page so its branches can be reached without driving the UI.
 */
package com.brariro.hoo.login

import android.content.Intent
import android.os.Looper
import android.text.InputType
import android.view.View
import android.widget.EditText
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.home.MainActivity
import com.brariro.hoo.utils.EncryptUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The rules the login jobs rest on. */
class LoginRulesTest : LoginTestBase() {

    /**
     * The main looper is idled before the read so any enable check posted by the text watchers has
     * already run.
     */
    private fun loginEnabled(): Boolean {
        shadowOf(Looper.getMainLooper()).idle()
        return view<View>(R.id.login).isEnabled
    }

    @Test
    fun formChecks() {
        start()
        type(R.id.username, "")
        type(R.id.password, "secret")
        assertFalse("empty user", loginEnabled())
        type(R.id.username, "someone")
        type(R.id.password, "12345")
        assertFalse("password under 6", loginEnabled())
        type(R.id.password, "123456")
        assertTrue(loginEnabled())
        type(R.id.username, "abcdefghijklmnopqrstuvwxyz")
        // The password filter drops spaces and then cuts at 20: "pass word 12345678901234" becomes
        // "password" plus the first twelve digits.
        type(R.id.password, "pass word 12345678901234")
        assertEquals("over-long user cut at 20", "abcdefghijklmnopqrst", view<EditText>(R.id.username).text.toString())
        assertEquals("no spaces, cut at 20", "password123456789012", view<EditText>(R.id.password).text.toString())

        // code mode: a mobile number only, digits, at most 11
        tap(R.id.title_bar_right_confirm_tv)
        // Switching modes clears the user field.
        assertEquals("", view<EditText>(R.id.username).text.toString())
        type(R.id.username, "23970000007")
        assertFalse("not a mobile number", loginEnabled())
        // Letters are dropped and the rest is cut at 11 digits, so "1397a000000799" becomes
        // "13970000007".
        type(R.id.username, "1397a000000799")
        assertEquals("13970000007", view<EditText>(R.id.username).text.toString())
        assertTrue(loginEnabled())

        // back to password mode: a text field again, with its 20-character cap
        tap(R.id.title_bar_right_confirm_tv)
        val user = view<EditText>(R.id.username)
        // Only the input class is compared; the mask strips the variation flags.
        assertEquals(InputType.TYPE_CLASS_TEXT, user.inputType and InputType.TYPE_MASK_CLASS)
        assertEquals(View.VISIBLE, view<View>(R.id.password_layout).visibility)
        type(R.id.username, "abcdefghijklmnopqrstuvwxyz")
        assertEquals(20, user.text.length)
    }

    @Test
    fun passwordHashAndTokenAgainstTheBackend() {
        // Known digests of "abc": SHA-256 in lowercase hex and MD5 in uppercase hex.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", EncryptUtils.getSHA256String("abc"))
        assertEquals("900150983CD24FB0D6963F7D28E17F72", EncryptUtils.md5Encrypt32Upper("abc"))

        // a user name that is not a mobile number logs in through checkPsd
        val id = account("13970000011", "secret711", wechat = "lg7-11").userId
        start()
        // The login uses the user id rather than the phone number.
        type(R.id.username, id)
        type(R.id.password, "secret711")
        waitUntil("login enabled") { view<View>(R.id.login).isEnabled }
        tap(R.id.login)
        waitUntil("logged in") { login.isLogin() && activity.isFinishing }
        assertEquals(id, login.userId)

        // every call carries token = MD5(random + appRandom + ps256) cut to 8; the backend checks it
        assertEquals(EncryptUtils.md5Encrypt32Upper(login.serverRandom + sha("secret711")).substring(0, 8), login.getToken())
        assertTrue(runBlocking { api.getUserInfo() }.isSuccess)
        // Changing the stored hash without a new random makes the next token wrong, and the
        // backend answers with 401.
        login.setPsd(sha("secret71x"))
        assertEquals(401, runBlocking { api.getUserInfo() }.code)
    }

    @Test
    fun initLoginBranches() {
        // code login, account without a password: set one first
        val noPsd = account("13970000012", wechat = "lg7-12")
        start()
        login.initLogin(LoginManager.TYPE_VERI, noPsd, activity)
        at(R.id.setPsdFragment)
        assertTrue(login.isLogin())
        assertEquals("", login.getOpenId())
        assertFalse(login.hasPsd())

        // password login: the hash is stored in the user row, and kept for later logins of that user
        val withPsd = account("13970000013", "secret713", wechat = "lg7-13")
        start()
        // The hash is set before initLogin because initLogin writes it into the user row.
        login.setPsd(sha("secret713"))
        login.initLogin(LoginManager.TYPE_PSD, withPsd, activity)
        waitUntil("returned") { activity.isFinishing }
        assertEquals(sha("secret713"), row(withPsd.userId)!!.ps256)
        start()
        // The copy carries no ps256, yet hasLocalPsd stays true, because the row written by the
        // password login above is what counts.
        login.initLogin(LoginManager.TYPE_WECHAT, withPsd.copy(ps256 = null), activity)
        waitUntil("returned") { activity.isFinishing }
        assertTrue(login.hasLocalPsd())
        // With no set-password step the page does not move; the activity only finishes.
        assertEquals(R.id.loginFragment, destination)

        // WeChat login with a password the device has no hash of: set one first
        val other = account("13970000015", "secret715", wechat = "lg7-16")
        start()
        login.initLogin(LoginManager.TYPE_WECHAT, other, activity)
        at(R.id.setPsdFragment)
        // This account's password was set on the backend but was never hashed on this device.
        assertFalse(login.hasLocalPsd())

        // WeChat bound after a login: on to the main page
        start()
        login.initLogin(LoginManager.TYPE_WECHAT_BIND, other, activity)
        waitUntil("returned") { activity.isFinishing }
        assertStarted(MainActivity::class.java)
        // All five initLogin calls above posted login_succeed, including the two that stopped at
        // the password page.
        assertEquals(5, posted.types.count { it == "login_succeed" })
    }

    @Test
    fun backFromALoginPageDropsTheLeftoverRandom() {
        account("13970000014", "secret714")
        start()
        type(R.id.username, "13970000014")
        type(R.id.password, "secret714")
        waitUntil("login enabled") { view<View>(R.id.login).isEnabled }
        tap(R.id.login)
        // no WeChat on the account yet: the app asks for it before logging in
        at(R.id.wechatAuthorFragment)
        // The random from the password request is still held while the WeChat page waits.
        assertTrue(login.serverRandom.isNotEmpty())
        tap(R.id.title_bar_back_iv)
        assertEquals("", login.serverRandom)
        assertFalse(login.isLogin())
    }

    @Test
    fun wechatEntryHandlesWhatWechatSends() {
        start()
        tap(R.id.login_wechat_tv)
        // WeChat opening the app: the entry closes, saying nothing
        val toasts = ShadowToast.shownToastCount()
        val launch = Robolectric.buildActivity(WXEntryActivity::class.java,
            fromWechat { LaunchFromWX.Req().toBundle(it) }).setup().get()
        assertTrue(launch.isFinishing)
        assertEquals(toasts, ShadowToast.shownToastCount())

        // an entry still open takes WeChat's next answer through onNewIntent
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, Intent()).setup()
        assertFalse(entry.get().isFinishing)
        // The auth answer reaches the open entry, which finishes. Since the WeChat user is
        // unknown, it posts bind_phone and moves the login page on to binding a phone.
        entry.newIntent(fromWechat(authResp("lg7-15")))
        assertTrue(entry.get().isFinishing)
        assertTrue("bind_phone" in posted.types)
        at(R.id.bindingPhoneFragment)
    }
}
