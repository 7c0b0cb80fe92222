/*
 * Lets the signed-in user change their password from three text fields: old, new and confirmation.
 * Text binders copy each field into oldPsd, newPsd and confirmPsd and re-evaluate whether the
 * title bar's save button is enabled. On save, the new and confirmation values are compared, then
 * SHA-256 hashes of the new and old passwords go to the view model. The observer set up in
 * initData reacts to that result: on success it stores the new hash in the local user record and
 * closes the screen, and on failure it passes the code and message to ErrorHandler.
 */
package com.brariro.hoo.ui.activity.settings

import androidx.lifecycle.Observer
import com.brariro.hoo.R
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.db.AppDatabase
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.EncryptUtils
import com.brariro.hoo.utils.InputFilterUtils
import com.brariro.hoo.utils.ToastUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.viewmodel.login.SetPsdViewModel
import com.brariro.hoo.weiget.EditTextWithDelete
import com.brariro.hoo.weiget.StatusTitleBar
import unnamed.ErrorHandler
import unnamed.TextChangeBinder

/**
 * .description :修改密码
 */
class ChangePasswordActivity : BaseCompatActivity<SetPsdViewModel>() {

    override fun initLayoutId(): Int {
        return R.layout.activity_change_password
    }

    /**
     * Latest text of each field, written only by the binders below; newPsd is read again after a
     * successful update to rebuild the locally stored hash.
     */
    private var oldPsd: String = ""
    private var newPsd: String = ""

    private var confirmPsd: String = ""

    // Each password must be longer than this before saving is enabled
    private var minLength = 5

    override fun initView() {

        mTitleBar.setTitleText(getString(R.string.change_password))
        mTitleBar.setRightConfirmText(getString(R.string.save))
        // Starts disabled because all three fields begin empty, so nothing can be submitted until
        // the binders see enough text.
        mTitleBar.setRightConfirmEnable(false)

        val filter = InputFilterUtils.getPsdFilter(20)

        findViewById<EditTextWithDelete>(R.id.change_psd_old_et).filters = arrayOf(filter)
        findViewById<EditTextWithDelete>(R.id.change_psd_new_et).filters = arrayOf(filter)
        findViewById<EditTextWithDelete>(R.id.change_psd_new_confirm_et).filters = arrayOf(filter)
    }

    override fun initListener() {

        TextChangeBinder.bind(findViewById<EditTextWithDelete>(R.id.change_psd_old_et)) {
            oldPsd = it
            // Every binder recomputes the same three-field condition, so the button reflects all
            // fields whichever one changed; for example lengths 6, 6 and 5 keep it disabled.
            mTitleBar.setRightConfirmEnable(oldPsd.length > minLength && newPsd.length > minLength && confirmPsd.length > minLength)
        }
        TextChangeBinder.bind(findViewById<EditTextWithDelete>(R.id.change_psd_new_et)) {
            newPsd = it
            mTitleBar.setRightConfirmEnable(oldPsd.length > minLength && newPsd.length > minLength && confirmPsd.length > minLength)

        }

        TextChangeBinder.bind(findViewById<EditTextWithDelete>(R.id.change_psd_new_confirm_et)) {
            confirmPsd = it
            mTitleBar.setRightConfirmEnable(oldPsd.length > minLength && newPsd.length > minLength && confirmPsd.length > minLength)
        }


        mTitleBar.setOnTitleRightConfirmClickListener(object : StatusTitleBar.OnRightConfirmClickListener {
            override fun onRightConfirm() {
                // Compares plain text before hashing; a mismatch only shows a toast and sends no
                // request.
                if (newPsd != confirmPsd) {
                    ToastUtils.showShort("新密码不一致")
                } else {
                    // Only SHA-256 hashes leave the activity, never the typed passwords.
                    viewModel.updatePassword(
                        EncryptUtils.getSHA256String(newPsd),
                        2,
                        EncryptUtils.getSHA256String(oldPsd)
                    )
                }

            }

        })


    }

    override fun initData() {
        // Receives the outcome of updatePassword; the observer is tied to this activity's
        // lifecycle.
        viewModel.update.observe(this, Observer<BaseResult<Void>> {
            if (it.isSuccess) {
                ToastUtils.showShort(getString(R.string.modify_succeed))
                viewModel.launchOutUi {
                    val localUserBean = AppDatabase.getInstance().userDao()
                        .getUserById(LoginManager.getInstance().userId)
                    // Recomputes the same hash that was sent, so the local record matches the new
                    // server-side password.
                    localUserBean?.ps256 = EncryptUtils.getSHA256String(newPsd)
                    // If no local user exists for the current id, the server change still stands
                    // but nothing is written locally.
                    if (localUserBean != null) {
                        AppDatabase.getInstance().userDao().update(localUserBean)
                    }

                }
                finish()
            } else {
                // Failure keeps the screen open so the user can retry.
                ErrorHandler.handleError(this, it.code, it.msg)
            }
        })
    }

}
