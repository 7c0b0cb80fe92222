/*
 * Starts StartActivity through Robolectric with the five permissions either all granted or none,
 * then moves the main looper clock forward to reach the privacy consent popup. It checks the
 * rationale dialog shown before the permission request, the one-second delay before the popup,
 * that stored consent skips the popup and opens MainActivity, and the two agreement links inside
 * the popup text.
 */
package com.brariro.hoo.start

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.brariro.hoo.AppTest
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.CommonWebActivity
import com.brariro.hoo.ui.activity.StartActivity
import com.brariro.hoo.ui.activity.home.MainActivity
import com.brariro.hoo.utils.sharepreference.PreferenceImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.CommonDialog
import unnamed.PrivacyPolicyPopup
import java.net.URL
import java.time.Duration

/** StartActivity: the permission request, the countdown, the privacy consent and its links. */
class StartJobsTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The permissions the activity must ask for, in the order requested; start grants them all
     * when granted is true.
     */
    private val asked = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.REQUEST_INSTALL_PACKAGES)

    /** A start with every permission already held (no request), or with none. */
    private fun start(granted: Boolean = true): StartActivity {
        if (granted) shadowOf(app).grantPermissions(*asked)
        return Robolectric.buildActivity(StartActivity::class.java).setup().get()
    }

    /**
     * Moves the main looper's clock forward by ms, running whatever falls due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Null while no popup window has been shown.
     */
    private fun privacyPopup() = shadowOf(app).latestPopupWindow as PrivacyPolicyPopup?

    @Test
    fun rationaleConfirmRequestsThePermissionsCancelCloses() {
        // a permission refused before: PermissionsDispatcher explains first
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        val confirmed = start(granted = false)
        // The rationale dialog comes before any request; only its confirm asks for all five
        // permissions.
        val dialog = ShadowDialog.getLatestDialog() as CommonDialog
        assertNull(shadowOf(confirmed).lastRequestedPermission)
        dialog.findViewById<View>(R.id.common_dialog_confirm_tv).performClick()
        assertFalse(dialog.isShowing)
        val request = shadowOf(confirmed).lastRequestedPermission
        assertEquals(asked.toList(), request.requestedPermissions.toList())
        // Android answers (denied): the start goes on to the countdown all the same
        confirmed.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(asked.size) { PackageManager.PERMISSION_DENIED })
        // Even with every permission denied, the popup is up after 2000 ms.
        idle(2000)
        assertTrue(privacyPopup()!!.isShowing)

        // Cancelling the rationale finishes the activity with no request made.
        val cancelled = start(granted = false)
        (ShadowDialog.getLatestDialog() as CommonDialog).findViewById<View>(R.id.common_dialog_cancel_tv).performClick()
        assertTrue(cancelled.isFinishing)
        assertNull(shadowOf(cancelled).lastRequestedPermission)
    }

    @Test
    fun privacyPopupAfterOneSecondUntilConsentIsStored() {
        val first = start()
        // At 999 ms nothing is shown; the popup comes at exactly 1000 ms.
        idle(999)
        assertNull(privacyPopup())
        idle(1)
        val popup = privacyPopup()!!
        assertTrue(popup.isShowing)
        // Disagreeing finishes without starting anything and leaves has_agree_privacy not equal to
        // 1.
        popup.contentView.findViewById<View>(R.id.pop_privacy_policy_disagree_tv).performClick()
        assertTrue(first.isFinishing)
        assertNull(shadowOf(first).nextStartedActivity)
        assertTrue(PreferenceImpl.getInstance().getInteger("has_agree_privacy") != 1)

        PreferenceImpl.getInstance().put("has_agree_privacy", 1)
        val consented = start()
        idle(1000)
        // With consent stored no new popup window is made, so the latest is still the earlier one,
        // and MainActivity is started after 1000 ms.
        assertTrue(privacyPopup() === popup)
        assertEquals(MainActivity::class.java.name, shadowOf(consented).nextStartedActivity.component!!.className)
        assertTrue(consented.isFinishing)
    }

    @Test
    fun agreementLinksOpenTheBackendPages() {
        start()
        idle(1000)
        val text = privacyPopup()!!.contentView.findViewById<TextView>(R.id.pop_privacy_policy_tv)
        // Spans are sorted by start so their order follows the text.
        val spans = (text.text as Spanned).let { s -> s.getSpans(0, s.length, ClickableSpan::class.java).sortedBy { s.getSpanStart(it) } }
        assertEquals(2, spans.size)
        for ((span, code, title) in listOf(Triple(spans[0], "agreementTwo", R.string.user_agreement),
                Triple(spans[1], "agreementOne", R.string.privacy_policy))) {
            span.onClick(text)
            val web = shadowOf(app).nextStartedActivity
            assertEquals(CommonWebActivity::class.java.name, web.component!!.className)
            assertEquals(app.getString(title), web.getStringExtra("web_title"))
            val url = web.getStringExtra("web_load_url")!!
            // The first span opens the user agreement with code agreementTwo, the second the
            // privacy policy with agreementOne; the URL is the backend's web base plus
            // userAgreement with that code, and the fetched page must contain the title.
            assertEquals(backend.webBase() + "userAgreement?code=$code", url)
            assertTrue(URL(url).readText().contains(app.getString(title)))
        }
    }
}
