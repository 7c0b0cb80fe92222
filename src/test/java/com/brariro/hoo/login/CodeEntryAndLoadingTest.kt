/*
 * Checks two view-level behaviours on a freshly started LoginActivity. First, a VerifyEditText
 * built in code, then measured and laid out by hand, reports a full entry exactly once through its
 * completion listener. Second, the page's LoadingDialog, raised by pushing a value into the view
 * model's showDialog LiveData, is no longer showing once the activity is paused, stopped and
 * destroyed.
 */
package com.brariro.hoo.login

import android.view.View
import com.brariro.hoo.ui.fragment.login.LoginFragment
import com.brariro.hoo.weiget.VerifyEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInstrumentation
import unnamed.LoadingDialog

/** The code-entry widget made in code, and the login page's loading dialog when the page goes. */
class CodeEntryAndLoadingTest : LoginTestBase() {

    @Test
    fun codeEntryMadeInCodeLaysOutAndCompletes() {
        start()
        val codes = mutableListOf<String?>()
        val entry = VerifyEditText(activity)
        entry.setOnVerifyInputCompleteListener(object : VerifyEditText.OnInputCompleteListener {
            override fun onComplete(code: String?) { codes += code }
        })
        // Measure specs in EXACTLY mode give the widget a fixed 400 by 120 box, standing in for
        // what a parent layout would hand it.
        val exactly = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        entry.measure(exactly(400), exactly(120))
        entry.layout(0, 0, 400, 120)
        entry.setText("1234")
        assertEquals(listOf<String?>("1234"), codes)
    }

    @Test
    fun loadingDialogClosesWithThePage() {
        start()
        // The login fragment sits inside the nav host, so it is found among the children of the
        // top-level fragments. single() fails the test unless there is exactly one.
        val page = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.single() as LoginFragment
        // what each request of the page's model sends first (a real request may answer before the check)
        page.viewModel.defUI.showDialog.value = ""
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading is LoadingDialog && loading.isShowing)
        // the user leaves before the answer comes: the page is destroyed with its dialog up
        val instrumentation = ShadowInstrumentation.getInstrumentation()
        instrumentation.callActivityOnPause(activity)
        instrumentation.callActivityOnStop(activity)
        instrumentation.callActivityOnDestroy(activity)
        assertFalse(loading.isShowing)
    }
}
