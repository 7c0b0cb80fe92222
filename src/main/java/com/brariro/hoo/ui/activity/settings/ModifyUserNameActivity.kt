package com.brariro.hoo.ui.activity.settings

import android.text.InputFilter

import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.InputFilterUtils
import com.brariro.hoo.utils.ToastUtils
import com.brariro.hoo.viewmodel.settings.BasicInformationViewModel
import com.brariro.hoo.weiget.EditTextWithDelete
import com.brariro.hoo.weiget.StatusTitleBar

import unnamed.ErrorHandler
import unnamed.MessageEvent
import unnamed.r10
import unnamed.vk2

/**
 * Edits one text value passed in the intent. After a successful save request it posts the new text
 * as a MessageEvent.
 */
class ModifyUserNameActivity : BaseCompatActivity<BasicInformationViewModel>() {
    private lateinit var userName: String


    private lateinit var title: String


    private lateinit var hint: String

    override fun initView() {
        // userName, title and edit_text_hint are required. These fields are non-null Strings, so a
        // missing extra fails here.
        userName = intent.getStringExtra("userName")
        title = intent.getStringExtra("title")
        hint = intent.getStringExtra("edit_text_hint")

        mTitleBar.setCancelVisibility(true)
        mTitleBar.setCancelText(getString(R.string.cancel))
        mTitleBar.titleText = title
        mTitleBar.setRightConfirmText(getString(R.string.save))
        findViewById<EditTextWithDelete>(R.id.modify_user_name_et).hint = hint
        findViewById<EditTextWithDelete>(R.id.modify_user_name_et).setText(userName)
        findViewById<EditTextWithDelete>(R.id.modify_user_name_et).setSelection(userName.length)
        findViewById<EditTextWithDelete>(R.id.modify_user_name_et).requestFocus()
        // The filter is set after setText, so the preloaded text is not cut by it. Assigning
        // filters replaces any filters the view already had.
        val filters = arrayOf<InputFilter>(
            InputFilterUtils.getAllFilter(12)
        )
        findViewById<EditTextWithDelete>(R.id.modify_user_name_et).filters = filters
    }

    override fun initListener() {
        mTitleBar.setMOnTitleRightConfirmClickListener(object :
            StatusTitleBar.OnRightConfirmClickListener {
            override fun onRightConfirm() {
                viewModel.updateNickName(
                    findViewById<EditTextWithDelete>(R.id.modify_user_name_et).editableText.toString()
                ).i(
                    this@ModifyUserNameActivity,
                    r10 {
                        if (it.isSuccess) {
                            sendResultAndFinish("BASIC_INFORMATION_NAME")
                        } else {
                            ErrorHandler.handleError(
                                this@ModifyUserNameActivity,
                                it.code,
                                it.msg)
                        }
                    }
                )
                this@ModifyUserNameActivity.finish()
            }
        })
    }

    override fun initData() {
    }

    override fun initLayoutId() = R.layout.activity_modify_user_name

    /**
     * Shows the success toast, posts the edited text under eventKey, then closes the screen.
     */
    fun sendResultAndFinish(eventKey: String) {
        ToastUtils.showShort(getString(R.string.save_succeed))
        vk2.f().q(
            MessageEvent(
                eventKey,
                findViewById<EditTextWithDelete>(R.id.modify_user_name_et).editableText.toString()
            )
        )
        finish()
    }
}
