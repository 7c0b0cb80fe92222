/*
 * Full-screen blocking screen that shows an account error text from the "forbidTitle" extra.
 * Touching outside and the back key are both ignored. The only way out is the back view, which
 * starts the login screen and then calls initLogout.
 */
package com.brariro.hoo.ui.dialog

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.ViewGroup
import com.brariro.hoo.R
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.manager.LoginManager
import kotlinx.android.synthetic.main.activity_account_error_dialog.*

class AccountErrorDialogActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_error_dialog)
        // With no extra this is null, and the text view then shows nothing.
        var title = intent.getStringExtra("forbidTitle")
        // Set after setContentView so the window fills the whole screen whatever the layout's own
        // size.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        account_error_content_tv.text = title
        setFinishOnTouchOutside(false)
        pop_account_error_back_tv.setOnClickListener {
            ActivityUtils.startLoginActivity(this@AccountErrorDialogActivity, null)
            LoginManager.getInstance().apply {
                initLogout(this@AccountErrorDialogActivity, true, true)
            }
        }

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the key, so back never closes this screen.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            //按返回键不做反应
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }
}
