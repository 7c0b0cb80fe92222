/*
 * Settings screen whose nickname and cache size refresh on every resume, and whose rows open other
 * screens or clear the cache. Quitting first shows a bottom confirm popup. Depending on login type
 * and password state, it then either logs out at once or opens a centered password popup.
 * Confirming that popup keeps the plaintext in psd and sends its SHA-256 hash through the view
 * model. When the update result succeeds, the hash is written into the local user row and logout
 * runs on the UI thread. The psd field links the popup's dismiss listener and the update observer.
 */
package com.brariro.hoo.ui.activity.settings

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.lifecycle.Observer
import com.brariro.hoo.R
import com.brariro.hoo.db.AppDatabase
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.CacheUtils
import com.brariro.hoo.utils.EncryptUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.viewmodel.login.SetPsdViewModel
import kotlinx.android.synthetic.main.activity_settings.*
import unnamed.DeleteConfirmPop
import unnamed.ErrorHandler
import unnamed.LogoutSetPsdPopup

class SettingsActivity : BaseCompatActivity<SetPsdViewModel>(), View.OnClickListener {

    /**
     * Plaintext from the password popup; it stays empty until onConfirm sets it, and the dismiss
     * listener reads empty as no password given.
     */
    private var psd = ""

    override fun initView() {
        mTitleBar.setTitleText(getString(R.string.settings))
    }

    override fun initListener() {
        settings_basic_information_cl.setOnClickListener(this)
        settings_account_security_tv.setOnClickListener(this)
        settings_font_size_tv.setOnClickListener(this)
        settings_clear_cache_cl.setOnClickListener(this)
        settings_about_tv.setOnClickListener(this)
        settings_quit_tv.setOnClickListener(this)

    }

    override fun initData() {
        // Fed by loadUser, which onResume calls, so the nickname is current whenever the screen
        // returns.
        viewModel.user.observe(this, Observer { user ->
            settings_basic_information_tv.text = user.nickName
        })

        // Carries the result of updatePassword, which in this class is only called from
        // showPsdVerifyPop.
        viewModel.update.observe(this, Observer { result ->
            if (result.isSuccess) {
                // Stores in ps256 the same hash that was sent, then posts logout with
                // runOnUiThread because it works on this activity.
                viewModel.launchOutUi {
                    val user = AppDatabase.getInstance().userDao().getUserById(LoginManager.getInstance().userId)
                            ?.apply { this.ps256 = EncryptUtils.getSHA256String(psd) }

                    // If no row matches userId, nothing is written but logout still runs.
                    user?.let { AppDatabase.getInstance().userDao().update(it) }
                    runOnUiThread { LoginManager.getInstance().initLogout(this@SettingsActivity, true, true) }
                }
            } else {
                // On failure the user stays logged in and on this screen.
                ErrorHandler.handleError(this, result.code, result.msg)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Recomputed on each resume so a cache filled elsewhere shows here.
        settings_cache_tv.text = CacheUtils.getTotalCacheSize(this)
        viewModel.loadUser()
    }

    override fun initLayoutId() = R.layout.activity_settings

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.settings_basic_information_cl -> ActivityUtils.startBasicInformationActivity(this)
            R.id.settings_account_security_tv -> ActivityUtils.startAccountSecurityActivity(this)
            R.id.settings_font_size_tv -> ActivityUtils.startFontSizeActivity(this)
            // Reading the size right after clearing shows the new total without waiting for
            // onResume.
            R.id.settings_clear_cache_cl -> {
                CacheUtils.clearAllCache(this)
                settings_cache_tv.text = CacheUtils.getTotalCacheSize(this)
            }
            R.id.settings_about_tv -> ActivityUtils.startAboutActivity(this)
            R.id.settings_quit_tv -> {
                this@SettingsActivity.showDeleteConfirmPop(this, object : DeleteConfirmPop.DeleteConfirmListener {
                    override fun onConfirm() {
                        // Example: TYPE_WECHAT with hasPsd true but hasLocalPsd false opens the
                        // password popup; TYPE_VERI with a password, or any other type, logs out
                        // directly.
                        if (LoginManager.getInstance().loginType == LoginManager.TYPE_VERI && !LoginManager.getInstance().hasPsd()) {
                            //未设置密码，退出前提醒设置密码
                            showPsdVerifyPop()
                        } else if (LoginManager.getInstance().loginType == LoginManager.TYPE_WECHAT &&
                                (!LoginManager.getInstance().hasPsd() || !LoginManager.getInstance().hasLocalPsd())) {
                            //无密码或本地无密码，退出前提醒输入密码
                            showPsdVerifyPop()
                        } else {
                            LoginManager.getInstance().apply {
                                initLogout(this@SettingsActivity, true, true)
                            }
                        }
                    }
                })
            }
        }
    }

    private fun showDeleteConfirmPop(context: Activity, deleteConfirmPopListener: DeleteConfirmPop.DeleteConfirmListener?) {
        val deleteConfirmPop = DeleteConfirmPop(context, ViewGroup.LayoutParams.MATCH_PARENT)
        deleteConfirmPop.setContent(getString(R.string.question_exit_login))
        deleteConfirmPop.setListener(deleteConfirmPopListener)
        // Avoids attaching a popup to a window that is going away.
        if (!isFinishing) {
            deleteConfirmPop.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
        }
    }

    private fun showLogoutSetPsdPop(context: Context, logoutSetPsdPopListener: LogoutSetPsdPopup.LogoutSetPsdListener?) {
        val logoutSetPsdPop = LogoutSetPsdPopup(context, ViewGroup.LayoutParams.MATCH_PARENT)
        logoutSetPsdPop.setListener(logoutSetPsdPopListener)
        // Closing this popup without confirming a password logs out at once; a confirmed password
        // logs out from the update observer once its hash is stored.
        logoutSetPsdPop.setOnDismissListener(PopupWindow.OnDismissListener { if (psd.isEmpty()) LoginManager.getInstance().initLogout(this@SettingsActivity, true, true) })
        logoutSetPsdPop.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    fun showPsdVerifyPop() {
        showLogoutSetPsdPop(this, object : LogoutSetPsdPopup.LogoutSetPsdListener {
            override fun onConfirm(psd: String) {
                this@SettingsActivity.psd = psd
                // Only the hash leaves this class; the plaintext stays in the field for the
                // observer to hash again.
                viewModel.updatePassword(EncryptUtils.getSHA256String(psd), 1, "")
            }
        })
    }
}
