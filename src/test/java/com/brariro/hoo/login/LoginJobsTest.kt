/*
 * Drives each login path through the real LoginActivity screens against the test backend. It then
 * checks what LoginManager, the local user table, EMClient and the EventBus hold afterwards. Each
 * test builds accounts with account(), opens the page with start(), then types, taps and waits
 * with the shared helpers; backend.lastCode supplies SMS codes by phone and a purpose string. A
 * refused step must leave login.serverRandom empty and the user signed out, while a success
 * finishes the activity. Closing getUserInfo calls show that the token the app computed is one the
 * backend accepts.
 */
package com.brariro.hoo.login

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.home.MainActivity
import com.brariro.hoo.utils.manager.LoginManager
import com.hyphenate.chat.EMClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import unnamed.CommonDialog
import java.time.Duration

/** The login jobs, each from LoginActivity (or WXEntryActivity) to its result, against the backend. */
class LoginJobsTest : LoginTestBase() {

    @Test
    fun passwordLogin() {
        val id = account("13970000001", "secret71", wechat = "lg7-1").userId
        start()
        type(R.id.username, "13970000001")
        // One character off the account's password, so the backend refuses it and the page must
        // stay usable for the second try below.
        type(R.id.password, "secret7x")
        waitUntil("login enabled") { view<View>(R.id.login).isEnabled }
        tap(R.id.login)
        toast("账号或密码错误")
        assertEquals("", login.serverRandom)
        assertFalse(login.isLogin())

        type(R.id.password, "secret71")
        tap(R.id.login)
        waitUntil("logged in and returned") { login.isLogin() && activity.isFinishing }
        assertEquals(LoginManager.TYPE_PSD, login.loginType)
        assertEquals(id, login.userId)
        // The test backend derives the union id from the WeChat code: lg7-1 becomes wx-lg7-1.
        assertEquals("wx-lg7-1", login.getUnionId())
        assertTrue(login.hasPsd() && login.hasLocalPsd())
        // The stored hash is the SHA-256 of the plain password, the same value sha() computes.
        assertEquals(sha("secret71"), row(id)!!.ps256)
        assertEquals(id, EMClient.getInstance().currentUser)
        assertTrue("login_succeed" in posted.types)
        // the app's token (random + hash of the password) is what the backend now accepts
        assertTrue(runBlocking { api.getUserInfo() }.isSuccess)
    }

    @Test
    fun smsCodeRegistersAndBindsWechat() {
        val phone = "13970000002"
        start()
        tap(R.id.title_bar_right_confirm_tv)
        assertEquals(activity.getString(R.string.login_by_psd), activity.mTitleBar.rightConfirmText)
        assertEquals(View.GONE, view<View>(R.id.password_layout).visibility)
        // Ten digits is one short of a mobile number, so the button must stay off. The looper is
        // idled first so any check the text watcher posted has run.
        type(R.id.username, "1397000000")
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(view<View>(R.id.login).isEnabled)
        type(R.id.username, phone)
        waitUntil("login enabled") { view<View>(R.id.login).isEnabled }
        tap(R.id.login)
        at(R.id.verificationCodeFragment)
        // The number is shown masked, with its middle four digits replaced by asterisks.
        assertEquals("139****0002", view<TextView>(R.id.verification_code_phone_tv).text.toString())

        // "resend" (once its countdown is over) asks the backend for a new code: the first one is dead
        val first = backend.lastCode(phone, "0")
        view<View>(R.id.verification_code_count_down_tv).performClick()
        waitUntil("a new code") { backend.lastCode(phone, "0") != first }
        // The code from before the resend must be refused with the verification error and must
        // leave no random behind.
        type(R.id.verification_code_et, first)
        toast(activity.getString(R.string.verification_code_error))
        assertEquals("", login.serverRandom)

        // The field is emptied first so the entry widget sees a fresh, complete input when the
        // good code is typed.
        type(R.id.verification_code_et, "")
        type(R.id.verification_code_et, backend.lastCode(phone, "0"))
        // a new account has no WeChat yet: the app asks for it before logging in
        at(R.id.wechatAuthorFragment)
        assertFalse(login.isLogin())
        tap(R.id.wechat_author_ll)
        // The tap only ends in a toast. WeChat's reply is then delivered by wechatAnswers, the way
        // the app would receive it from WeChat.
        toast("请先安装微信")

        wechatAnswers("lg7-2")
        waitUntil("logged in") { login.isLogin() && activity.isFinishing }
        assertEquals(LoginManager.TYPE_WECHAT_BIND, login.loginType)
        assertEquals("wx-lg7-2", login.getUnionId())
        // TYPE_WECHAT_BIND goes on to MainActivity instead of only finishing the login page.
        assertStarted(MainActivity::class.java)
        assertTrue(runBlocking { api.getUserInfo() }.data.openId.isNotEmpty())
    }

    @Test
    fun wechatNewUserBindsPhoneAndSetsPassword() {
        val phone = "13970000003"
        start()
        tap(R.id.login_wechat_tv)
        toast("请先安装微信")
        wechatAnswers("lg7-3")
        at(R.id.bindingPhoneFragment)
        type(R.id.binding_phone_phone_et, phone)
        tap(R.id.binding_phone_next_step_tv)
        at(R.id.verificationCodeFragment)

        // The binding page's code is filed under purpose "1", whereas code login uses "0".
        val code = backend.lastCode(phone, "1")
        // A wrong code that is guaranteed to differ from the right one: the reversed code, else
        // 000000, else 111111. For code 123456 this gives 654321. For code 000000 both the
        // reversal and 000000 equal it, so 111111 is typed.
        type(R.id.verification_code_et, code.reversed().takeIf { it != code } ?: "000000".takeIf { it != code } ?: "111111")
        toast(activity.getString(R.string.verification_code_error))
        assertEquals("", login.serverRandom)
        type(R.id.verification_code_et, "")
        type(R.id.verification_code_et, code)

        // Once its phone is bound, a new WeChat user is already logged in with TYPE_WECHAT before
        // the password page.
        at(R.id.setPsdFragment)
        assertTrue(login.isLogin())
        assertEquals(LoginManager.TYPE_WECHAT, login.loginType)
        type(R.id.set_psd_psd_et, "secret73")
        tap(R.id.set_psd_commit_tv)
        waitUntil("password set and returned") { activity.isFinishing }
        assertTrue(login.hasPsd() && login.hasLocalPsd())
        assertEquals(sha("secret73"), row(login.userId)!!.ps256)
        // the login made by the code still holds; the new password is the one for the next login
        assertTrue(runBlocking { api.getUserInfo() }.isSuccess)
        // passwordAccepted overwrites the app's random and hash, so it runs only after the current
        // login has been checked with getUserInfo.
        assertTrue(passwordAccepted(phone, "secret73"))
    }

    @Test
    fun wechatKnownUserProvesPhoneOnNewDeviceThenLogsInDirectly() {
        val phone = "13970000004"
        val id = account(phone, "secret74", wechat = "lg7-4").userId
        start()
        tap(R.id.login_wechat_tv)
        wechatAnswers("lg7-4")
        // no hash of this account on the device: checkWechat fails, the phone is proven by code
        at(R.id.missingPsFragment)
        assertEquals("", login.serverRandom)
        assertEquals("139****0004", view<TextView>(R.id.missing_ps_layout_phone_num).text.toString())
        tap(R.id.missing_ps_verification_code)
        at(R.id.verificationCodeFragment)
        type(R.id.verification_code_et, backend.lastCode(phone, "0"))
        at(R.id.setPsdFragment)
        type(R.id.set_psd_psd_et, "secret74b")
        tap(R.id.set_psd_commit_tv)
        waitUntil("password set") { activity.isFinishing }

        // After the password page the device holds this account's hash, so the second WeChat login
        // below goes straight through checkWechat and never leaves loginFragment.
        login.initLogout(activity)
        assertFalse(login.isLogin())
        start()
        tap(R.id.login_wechat_tv)
        wechatAnswers("lg7-4")
        waitUntil("logged in by checkWechat") { login.isLogin() && activity.isFinishing }
        assertEquals(LoginManager.TYPE_WECHAT, login.loginType)
        assertEquals(id, login.userId)
        assertEquals(R.id.loginFragment, destination)
        assertTrue(runBlocking { api.getUserInfo() }.isSuccess)
    }

    /** A new account's forgot-password page, with its code sent and the countdown running. */
    private fun forgotPasswordCodeSent(phone: String, password: String, wechat: String) {
        account(phone, password, wechat = wechat)
        start()
        tap(R.id.forget_psd)
        at(R.id.modifyPsdFragment)
        type(R.id.modify_psd_phone, phone)
        tap(R.id.modify_psd_get_verification_code_tv)
        // The send button turning off marks the start of the countdown, which means the code
        // request has gone out.
        waitUntil("countdown") { !view<View>(R.id.modify_psd_get_verification_code_tv).isEnabled }
    }

    @Test
    fun forgotPassword() {
        val phone = "13970000005"
        forgotPasswordCodeSent(phone, "secret75", "lg7-5")
        // The forgot-password page's code is filed under purpose "4".
        type(R.id.modify_psd_verification_code, backend.lastCode(phone, "4"))
        type(R.id.modify_psd_password, "newpass75")
        // typing during the countdown leaves the send button off
        assertFalse(view<View>(R.id.modify_psd_get_verification_code_tv).isEnabled)
        tap(R.id.modify_psd_confirm_tv)
        waitUntil("logged in") { login.isLogin() && activity.isFinishing }
        assertEquals(LoginManager.TYPE_FORGET, login.loginType)
        assertTrue(runBlocking { api.getUserInfo() }.isSuccess)
        assertTrue(passwordAccepted(phone, "newpass75"))
        // Once the reset is done, the old password no longer logs in.
        assertFalse(passwordAccepted(phone, "secret75"))
    }

    @Test
    fun leavingForgotPasswordAsTheCountdownTicks() {
        forgotPasswordCodeSent("13970000007", "secret77", "lg7-7")
        // back is tapped as the first second ends: the tick runs before the page goes, its label after
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        tap(R.id.title_bar_back_iv)
        // The test passes only if the login page is reached, so neither the tick nor its later
        // label update may fail once the forgot-password page is gone.
        at(R.id.loginFragment)
    }

    @Test
    fun leavingWithoutPasswordTwiceLogsOut() {
        val phone = "13970000006"
        val id = account(phone, wechat = "lg7-6").userId
        start()
        codeLogin(phone)
        at(R.id.setPsdFragment)
        // The first time back is pressed without a password, the user row is only marked
        // hasUnSetPsd and no dialog appears.
        tap(R.id.title_bar_back_iv)
        waitUntil("marked as unset") { row(id)?.hasUnSetPsd == true }
        assertFalse(ShadowDialog.getLatestDialog() is CommonDialog)

        login.initLogout(activity)
        start()
        codeLogin(phone)
        at(R.id.setPsdFragment)
        // The row is already marked this time, so back raises a CommonDialog whose confirm button
        // signs the user out completely.
        tap(R.id.title_bar_back_iv)
        val dialog = ShadowDialog.getLatestDialog() as CommonDialog
        dialog.findViewById<View>(R.id.common_dialog_confirm_tv).performClick()
        assertFalse(login.isLogin())
        assertEquals("", login.serverRandom)
        assertEquals(null, EMClient.getInstance().currentUser)
        // The privacy-agreement flag outlives the sign-out, while the login state, the random and
        // the IM user are cleared.
        assertEquals(1, prefs.getInteger("has_agree_privacy"))
        // Signing out this way launches MainActivity with the exit extra set to true.
        val exit = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, exit.component!!.className)
        assertTrue(exit.getBooleanExtra("exit", false))
    }
}
