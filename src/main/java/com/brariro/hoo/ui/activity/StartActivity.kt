/*
 * Serves as a launch screen that checks five runtime permissions, waits one second and then opens
 * the main screen. onCreate checks the grants: if any is missing, the
 * PermissionsDispatcher-generated request runs and onRequestPermissionsResult starts the
 * countdown; otherwise the countdown starts at once. When the countdown finishes normally it posts
 * message 1 to the handler. The handler shows the privacy popup until the stored agreement flag
 * equals 1, and only then starts the main activity and finishes this one.
 */
package com.brariro.hoo.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.brariro.hoo.R
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.DialogUtils
import com.brariro.hoo.utils.sharepreference.PreferenceImpl

import unnamed.CommonDialog
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import androidx.annotation.Keep
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import unnamed.PrivacyPolicyPopup
import permissions.dispatcher.RuntimePermissions
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

@RuntimePermissions
class StartActivity : AppCompatActivity() {

    /**
     * The annotations below repeat these same five permissions, so the pre-check in onCreate and
     * the generated request only cover the same set while both lists are changed together.
     */
    private val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CAMERA,
        Manifest.permission.REQUEST_INSTALL_PACKAGES
    )

    @Keep
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        // hasMissingPermission returns true as soon as any one of the five is denied, so a single
        // missing grant routes through the generated request instead of the countdown.
        if (hasMissingPermission(this, permissions)) {
            needsPermissionWithPermissionCheck()
        } else {
            startCountdown()
        }
    }

    @Keep
    private fun startCountdown() {
        // 使用 CoroutineScope 和 flow 实现超时
        lifecycleScope.launch(Dispatchers.Main) {
            flow {
                // The range 1 downTo 1 has one element, so the flow waits 1000 ms, emits 1 and
                // completes; a range of 3 downTo 1 would wait about three seconds before
                // completion.
                for (i in 1 downTo 1) {
                    delay(1000)
                    emit(i)
                }
            }
                .flowOn(Dispatchers.Main)
                .onStart {

                }
                .onCompletion { cause ->
                    // 超时逻辑; not when the screen is destroyed first, which cancels the countdown
                    if (cause == null) handler.sendEmptyMessage(1)
                }
                .collect { count ->

                }
        }
    }

    @NeedsPermission(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CAMERA,
        Manifest.permission.REQUEST_INSTALL_PACKAGES
    )
    /**
     * The generated code calls this when all five are granted; it does nothing, because the
     * countdown is started from onRequestPermissionsResult instead.
     */
    fun needsPermission() {

    }

    // 在需要进行权限检查的地方，询问处理
    @OnShowRationale(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CAMERA,
        Manifest.permission.REQUEST_INSTALL_PACKAGES
    )
    /**
     * Confirm lets the generated request go on to the system permission dialog; cancel aborts the
     * request and closes the launch screen, so neither the countdown nor the main screen is
     * reached.
     */
    fun showRationale(request: PermissionRequest) {
        DialogUtils.showCommonDialog(this,
            "缺少必要权限", this.getString(R.string.cancel),
            this.getString(R.string.confirm),
            object : CommonDialog.Listener {
                override fun onConfirm(dialog: CommonDialog) {
                    dialog.dismiss()
                    request.proceed()
                }
                override fun onCancel(dialog: CommonDialog) {
                    dialog.dismiss()
                    request.cancel()
                    this@StartActivity.finish()
                }

            })
    }

    @OnPermissionDenied(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CAMERA,
        Manifest.permission.REQUEST_INSTALL_PACKAGES
    )
    /**
     * Nothing happens here, and onRequestPermissionsResult still starts the countdown afterwards,
     * so a denial still leads on to the main screen.
     */
    fun onPermissionDenied() {
    }

    @OnNeverAskAgain(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.CAMERA,
        Manifest.permission.REQUEST_INSTALL_PACKAGES
    )
    fun onNeverAskAgain() {

    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    @Keep
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This forwards the result to the generated dispatcher, which picks needsPermission,
        // onPermissionDenied or onNeverAskAgain from the grant results.
        onRequestPermissionsResult(requestCode, grantResults)
        // The countdown starts after every permission result, whether or not the permissions were
        // granted.
        startCountdown()
    }

    /**
     * This Handler is created during construction, which runs on the main thread, so handleMessage
     * runs there too; only message 1, sent when the countdown completes, is acted on.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                // Any stored value other than 1 shows the popup again on every launch; the value 1
                // is written only in onAgree.
                if (PreferenceImpl.getInstance()
                        .getInteger("has_agree_privacy") != 1
                ) {
                    showPrivacyPolicy(this@StartActivity, object : PrivacyPolicyPopup.AgreeListener {
                        override fun onAgree() {
                            // The flag is stored before navigation, so the next launch goes
                            // straight to the else branch.
                            PreferenceImpl.getInstance()
                                .put("has_agree_privacy", 1)
                            ActivityUtils.startMainActivity(
                                this@StartActivity, 0
                            )
                            finish()
                        }
                    })
                } else {
                    ActivityUtils.startMainActivity(
                        this@StartActivity, 0
                    )
                    finish()
                }

            }
        }
    }

    /**
     * 检查是否缺失权限
     */
    private fun hasMissingPermission(context: Context, permissions: Array<String>): Boolean {
        // With an empty array the loop never runs and the result is false.
        for (permission in permissions) {
            if (isPermissionDenied(context, permission)) {
                return true
            }
        }
        return false
    }

    /**
     * 判断权限是否拒绝
     */
    private fun isPermissionDenied(context: Context, permission: String): Boolean {
        // The check is done per permission against the given context, so a single denial makes the
        // result true.
        val permissionCheck = ContextCompat.checkSelfPermission(context, permission);
        return permissionCheck == PackageManager.PERMISSION_DENIED;
    }

    /**
     * 展示隐私政策
     */
    private fun showPrivacyPolicy(
        context: Activity,
        privacyPolicyPopListener: PrivacyPolicyPopup.AgreeListener
    ) {
        val privacyPolicyPop = PrivacyPolicyPopup(context, ViewGroup.LayoutParams.MATCH_PARENT)
        privacyPolicyPop.setListener(privacyPolicyPopListener)
        // The popup is anchored at the centre of the decor view, and is skipped if this activity
        // is already finishing; in that case the listener is never called and no navigation
        // happens.
        if (!this.isFinishing) {
            privacyPolicyPop.showAtLocation(context.window.decorView, Gravity.CENTER, 0, 0)
        }
    }

}
