/*
 * Drives the settings screens end to end against the test backend: the settings list, logout, the
 * phone number and password screens, the font size slider and the About page. Each test logs a
 * user in through the base class, starts an activity, clicks or types into its views, then checks
 * the views, the stored preferences, the stored user row or the next started activity. Logout
 * always goes through quit, which first passes the exit confirm popup, so tests with a
 * set-password step read the popup that follows it. Font tests move the slider with synthetic
 * touches and read the preview size back in sp.
 */
package com.brariro.hoo.settings

import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.CommonWebActivity
import com.brariro.hoo.ui.activity.home.MainActivity
import com.brariro.hoo.ui.activity.login.LoginActivity
import com.brariro.hoo.ui.activity.settings.*
import com.brariro.hoo.utils.EncryptUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.utils.sharepreference.PreferenceImpl
import com.brariro.hoo.weiget.FontSizeView
import com.hyphenate.chat.EMClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.DeleteConfirmPop
import unnamed.LogoutSetPsdPopup
import unnamed.MessageEvent
import java.io.File
import java.net.URL

class SettingsJobsTest : SettingsAreaTest() {
    /**
     * Both are getters, not stored fields, so every use reads the current singleton rather than
     * one captured when the test instance was built.
     */
    private val login get() = LoginManager.getInstance()
    private val prefs get() = PreferenceImpl.getInstance()

    /** A user who last logged in by SMS code (login type 1), as VerificationCodeFragment does it. */
    private fun codeLogin(phone: String, password: String? = null) {
        val user = loggedInUser(phone, password)
        login.initLogin(LoginManager.TYPE_VERI, user, start(LoginActivity::class.java))
        waitUntil("code login") { login.loginType == LoginManager.TYPE_VERI }
    }

    /** Settings, quit, and the confirm popup's confirm. */
    private fun quit(): SettingsActivity {
        // Returns the settings activity so callers can check isFinishing after whatever follows
        // the confirm.
        val settings = start(SettingsActivity::class.java)
        settings.click(R.id.settings_quit_tv)
        // The quit row must open the delete-confirm popup with the exit question as its text; the
        // cast fails the test if another popup came up.
        val confirm = popup() as DeleteConfirmPop
        assertEquals(settings.getString(R.string.question_exit_login),
            (confirm.contentView.findViewById<TextView>(R.id.pop_delete_confirm_content_tv)).text.toString())
        confirm.click(R.id.pop_delete_confirm_confirm_tv)
        return settings
    }

    @Test
    fun settingsShowsNicknameAndCacheAndOpensItsScreens() {
        val user = loggedInUser("13911000001", "secret1")
        val app = RuntimeEnvironment.getApplication()
        // 40 KiB in the cache directory makes the shown size non-zero before the clear, so the
        // later "0K" shows the clear ran and removed the file.
        File(app.cacheDir, "clip.bin").writeBytes(ByteArray(40 * 1024))
        val settings = start(SettingsActivity::class.java)
        // The nickname arrives some time after the activity starts, so it is waited for instead of
        // read at once.
        waitUntil("nickname") { settings.text(R.id.settings_basic_information_tv) == user.nickName }
        assertNotEquals("0K", settings.text(R.id.settings_cache_tv))
        settings.click(R.id.settings_clear_cache_cl)
        assertEquals("0K", settings.text(R.id.settings_cache_tv))
        assertFalse(File(app.cacheDir, "clip.bin").exists())
        // Each row is clicked in turn; nextStartedActivity removes the intent it returns, so each
        // check sees only the activity its own row started.
        mapOf(R.id.settings_basic_information_cl to BasicInformationActivity::class.java,
            R.id.settings_account_security_tv to AccountSecurityActivity::class.java,
            R.id.settings_font_size_tv to FontSizeActivity::class.java,
            R.id.settings_about_tv to AboutActivity::class.java).forEach { (row, screen) ->
            settings.click(row)
            assertEquals(screen.name, shadowOf(settings).nextStartedActivity.component!!.className)
        }
    }

    /**
     * A subscriber object whose flag is set only by "refresh_home" events; the logout test clears
     * the flag before registering because the object outlives a single test.
     */
    object HomeRefresh {
        var posted = false
        @Subscribe fun on(e: MessageEvent) { if (e.type == "refresh_home") posted = true }
    }

    @Test
    fun logoutClearsTheLoginButKeepsWhatOtherScreensNeed() {
        loggedInUser("13911000002", "secret1")
        // the login page stores the WeChat app id when its request comes back
        waitUntil("the WeChat app id") { !prefs.getString("wechat_app_id").isNullOrEmpty() }
        // Every key here must survive logout with its exact value and type, an Int, a String, a
        // Float, a Boolean and a Long; the check after quit filters the remaining preferences down
        // to these keys and compares the whole map.
        val kept = mapOf("has_agree_privacy" to 1, "wechat_app_id" to prefs.getString("wechat_app_id")!!, "font_size_scale" to 1.25f,
            "font_size_position" to 3, "has_watched" to true, "upgrade_id" to 7L, "vip_renew_tips" to 12)
        kept.forEach { (k, v) -> prefs.put(k, v) }
        // A chat user is signed in before quit, so the null check afterwards shows that logout
        // signed the chat client out.
        assertNotNull(EMClient.getInstance().currentUser)
        HomeRefresh.posted = false
        EventBus.getDefault().register(HomeRefresh)

        val settings = quit()

        assertFalse(login.isLogin())
        assertEquals("", login.userId)
        assertEquals(kept, prefs.all!!.filterKeys { it in kept })
        assertNull(EMClient.getInstance().currentUser)
        assertTrue(HomeRefresh.posted)
        assertTrue(settings.isFinishing)
    }

    @Test
    fun aUserWithoutPasswordSetsOneBeforeLoggingOut() {
        // No password is passed, so the account has none and logout must first offer to set one.
        codeLogin("13911000003")
        val id = login.userId
        val settings = quit()
        // For a passwordless account the confirm opens the set-password popup instead of logging
        // out, and the user stays logged in until it is answered.
        val ask = popup() as LogoutSetPsdPopup
        assertTrue(login.isLogin())
        ask.contentView.findViewById<TextView>(R.id.pop_logout_set_psd_et).text = "newpass1"
        ask.click(R.id.pop_logout_set_psd_confirm_tv)
        // Logout follows the password request rather than the click itself, so it is waited for.
        waitUntil("logout after setPsd") { !login.isLogin() }
        assertTrue(settings.isFinishing)
        // The stored value is the SHA-256 hash of the typed password, read back by the id saved
        // before logout.
        assertEquals(EncryptUtils.getSHA256String("newpass1"), storedUser(id)!!.ps256)
    }

    @Test
    fun logoutAsksForAPasswordOnlyWhenTheAccountHasNone() {
        // closing the prompt logs out at once, storing nothing
        codeLogin("13911000004")
        val id = login.userId
        // The passwordless account's hash is kept to show that cancelling writes nothing.
        val hash = storedUser()!!.ps256
        quit()
        (popup() as LogoutSetPsdPopup).click(R.id.pop_logout_set_psd_cancel_tv)
        assertFalse(login.isLogin())
        assertEquals(hash, storedUser(id)!!.ps256)
        // a code login of an account that has a password is not asked
        codeLogin("13911000005", "secret1")
        quit()
        assertFalse(login.isLogin())
        // The latest popup is still the exit confirm, so no set-password popup followed it.
        assertTrue(popup() is DeleteConfirmPop)
    }

    @Test
    fun theBoundPhoneIsChangedThroughTheCodeScreen() {
        loggedInUser("13911000006", "secret1")
        val security = start(AccountSecurityActivity::class.java)
        // The number keeps its first three and last four digits: 13911000006 shows as 139****0006,
        // on both the security and the binding screen.
        assertEquals("139****0006", security.text(R.id.account_security_phone_number_tv))
        security.click(R.id.account_security_phone_number_cl)
        // The chain runs security, binding phone, change binding phone, then the code screen in
        // LoginActivity; each follow takes the activity the previous one started.
        val binding = follow(security, BindingPhoneActivity::class.java)
        assertEquals("139****0006", binding.text(R.id.binding_phone_content_tv))
        binding.click(R.id.binding_phone_change_tv)
        val change = follow(binding, ChangeBindingPhoneActivity::class.java)
        change.type(R.id.change_binding_phone_et, "13911000016")
        // With the new eleven-digit number typed, the get-code button must be enabled.
        assertTrue(change.findViewById<View>(R.id.change_binding_get_ver_tv).isEnabled)
        change.click(R.id.change_binding_get_ver_tv)
        // The change screen finishes when it hands over to the code screen.
        waitUntil("code screen") { change.isFinishing }
        val code = follow(change, LoginActivity::class.java)
        waitUntil("code field") { code.findViewById<View>(R.id.verification_code_et) != null }
        // The code the backend last issued for the new number is typed with no button press after
        // it; the screen finishes once the number has changed.
        code.type(R.id.verification_code_et, backend.lastCode("13911000016", "2"))
        waitUntil("number changed") { code.isFinishing }
        // Both the login state and a freshly started security screen show the new number.
        assertEquals("13911000016", login.getPhoneNum())
        assertEquals("139****0016", start(AccountSecurityActivity::class.java).text(R.id.account_security_phone_number_tv))
    }

    @Test
    fun phoneMasking() {
        loggedInUser("13911000007", "secret1")
        // the middle four digits, also when they repeat the first four
        login.setPhoneNum("13913910000")
        // 13913910000 becomes 139****0000.
        assertEquals("139****0000", start(AccountSecurityActivity::class.java).text(R.id.account_security_phone_number_tv))
        // an account without a phone shows none
        login.setPhoneNum("")
        // An empty number stays empty rather than turning into a mask.
        assertEquals("", start(AccountSecurityActivity::class.java).text(R.id.account_security_phone_number_tv))
        assertEquals("", start(BindingPhoneActivity::class.java).text(R.id.binding_phone_content_tv))
    }

    /**
     * Types the old, new and confirm fields in that order; passwordChecks refills one activity
     * several times with it.
     */
    private fun ChangePasswordActivity.fill(old: String, new: String, confirm: String) {
        type(R.id.change_psd_old_et, old); type(R.id.change_psd_new_et, new); type(R.id.change_psd_new_confirm_et, confirm)
    }

    /**
     * Whether the title bar's confirm button, which saves, is enabled.
     */
    private val ChangePasswordActivity.saveEnabled get() = findViewById<View>(R.id.title_bar_right_confirm_tv).isEnabled

    @Test
    fun thePasswordIsChangedWithTheOldOne() {
        loggedInUser("13911000008", "oldpass1")
        val security = start(AccountSecurityActivity::class.java)
        security.click(R.id.account_security_change_psd_tv)
        val change = follow(security, ChangePasswordActivity::class.java)
        // Save stays disabled while the fields are empty.
        assertFalse(change.saveEnabled)
        change.fill("oldpass1", "newpass1", "newpass1")
        assertTrue(change.saveEnabled)
        change.titleConfirm()
        waitUntil("saved") { change.isFinishing }
        // The stored hash is polled on its own after the screen has finished.
        assertEquals(change.getString(R.string.modify_succeed), ShadowToast.getTextOfLatestToast())
        waitUntil("hash stored") { storedUser()!!.ps256 == EncryptUtils.getSHA256String("newpass1") }
    }

    @Test
    fun passwordChecks() {
        loggedInUser("13911000009", "oldpass1")
        val hash = storedUser()!!.ps256
        val change = start(ChangePasswordActivity::class.java)
        // A five-character new password keeps save disabled, while the eight-character ones below
        // enable it.
        change.fill("oldpass1", "newpa", "newpass1")
        assertFalse(change.saveEnabled)
        change.fill("oldpass1", "newpass1", "newpass2")
        assertTrue(change.saveEnabled)
        // Unequal new and confirm fields are refused at once: the toast is read without any wait.
        change.titleConfirm()
        assertEquals("新密码不一致", ShadowToast.getTextOfLatestToast())
        // A wrong old password passes the checks above, so its refusal arrives later and is waited
        // for; the screen stays open and the stored hash is unchanged.
        change.fill("wrongold", "newpass1", "newpass1")
        change.titleConfirm()
        waitUntil("refused") { ShadowToast.getTextOfLatestToast() == "原密码错误" }
        assertFalse(change.isFinishing)
        assertEquals(hash, storedUser()!!.ps256)
    }

    /**
     * The touch x is a 10dp inset plus position fifths of the remaining width: on a 500px slider
     * at density 1, r is 10 and position 3 gives 10 + 480 * 3 / 5 = 298. Down and up at the same
     * point select that step; positions run from 0 to 5.
     */
    private fun FontSizeActivity.slideTo(position: Int) {
        val slider = findViewById<FontSizeView>(R.id.font_size_seek_bar)
        val r = 10 * resources.displayMetrics.density
        val x = r + (slider.width - 2 * r) * position / 5
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10f, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10f, 0))
    }

    /**
     * Saving needs both the title-bar confirm and the confirm in the dialog it opens.
     */
    private fun FontSizeActivity.save() {
        titleConfirm()
        commonDialog().click(R.id.common_dialog_confirm_tv)
    }

    /**
     * Pixel text size divided by scaledDensity gives the size in sp.
     */
    private fun FontSizeActivity.previewSp() =
        findViewById<TextView>(R.id.font_size_preview_right_tv).textSize / resources.displayMetrics.scaledDensity

    @Test
    fun theFontSizeIsPreviewedSavedAndAppliedByTheMainScreen() {
        loggedInUser("13911000010", "secret1")
        val font = start(FontSizeActivity::class.java)
        // Step 3 scales the 16sp preview by 1.25, giving 20sp.
        font.slideTo(3)
        assertEquals(20f, font.previewSp(), 0.01f)
        font.save()
        assertEquals(1.25f, prefs.getFloat("font_size_scale"))
        assertEquals(3, prefs.getInteger("font_size_position"))
        // Saving restarts MainActivity with the exit extra set, and a new MainActivity takes the
        // saved scale as its fontScale.
        val restart = shadowOf(font).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.getBooleanExtra("exit", false))
        val main = start(MainActivity::class.java)
        assertEquals(1.25f, main.resources.configuration.fontScale)
    }

    @Test
    fun fontScaleSteps() {
        val font = start(FontSizeActivity::class.java)
        // Each step adds 0.125 to the scale, from 0.875 at 0 to 1.5 at 5; step 2 gives 16 * 1.125
        // = 18sp.
        mapOf(0 to 0.875f, 5 to 1.5f, 2 to 1.125f).forEach { (position, scale) ->
            font.slideTo(position)
            assertEquals(16f * scale, font.previewSp(), 0.01f)
        }
        font.save()
        assertEquals(1.125f, prefs.getFloat("font_size_scale"))
        // reopened at the saved step, saving without a move keeps its scale
        start(FontSizeActivity::class.java).save()
        assertEquals(1.125f, prefs.getFloat("font_size_scale"))
        assertEquals(2, prefs.getInteger("font_size_position"))
    }

    @Test
    fun aboutShowsTheVersionAndBothAgreements() {
        val about = start(AboutActivity::class.java)
        assertEquals("V1.0.0", about.text(R.id.about_app_version))
        mapOf(R.id.about_user_agreement_tv to R.string.user_agreement,
            R.id.settings_privacy_policy_tv to R.string.privacy_policy).forEach { (row, title) ->
            about.click(row)
            // Each row opens CommonWebActivity with its title as web_title; the page at
            // web_load_url is fetched and must contain the same title.
            val page = shadowOf(about).nextStartedActivity
            assertEquals(CommonWebActivity::class.java.name, page.component!!.className)
            assertEquals(about.getString(title), page.getStringExtra("web_title"))
            assertTrue(URL(page.getStringExtra("web_load_url")).readText().contains(about.getString(title)))
        }
    }
}
