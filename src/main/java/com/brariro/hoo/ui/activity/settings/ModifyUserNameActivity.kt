/*
 * Edits one text value for whichever screen launched it. initView reads the current value, title,
 * hint and event key from intent extras and sets up the title bar and the input field. On save, a
 * non-default key posts the text straight back, while the default nickname key first calls
 * updateNickName and posts only on success. sendResultAndFinish shows a toast, posts a
 * MessageEvent and closes the screen, so the launcher gets the new text through its EventBus
 * subscriber.
 */
package com.brariro.hoo.ui.activity.settings

import android.text.InputFilter
import androidx.lifecycle.Observer

import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.InputFilterUtils
import com.brariro.hoo.utils.ToastUtils
import com.brariro.hoo.viewmodel.settings.BasicInformationViewModel
import com.brariro.hoo.weiget.EditTextWithDelete
import com.brariro.hoo.weiget.StatusTitleBar

import org.greenrobot.eventbus.EventBus
import unnamed.ErrorHandler
import unnamed.MessageEvent

class ModifyUserNameActivity : BaseCompatActivity<BasicInformationViewModel>() {
    private lateinit var userName: String


    private lateinit var title: String


    private lateinit var hint: String

    /**
     * Falls back to BASIC_INFORMATION_NAME when the extra is absent. The key chooses the input
     * length limit, decides whether save goes through the server, and becomes the type of the
     * posted event.
     */
    private lateinit var eventKey: String

    override fun initView() {
        userName = intent.getStringExtra("userName")
        title = intent.getStringExtra("title")
        hint = intent.getStringExtra("edit_text_hint")
        eventKey = intent.getStringExtra("event_key") ?: "BASIC_INFORMATION_NAME"

        mTitleBar.setCancelVisibility(true)
        mTitleBar.setCancelText(getString(R.string.cancel))
        mTitleBar.setTitleText(title)
        mTitleBar.setRightConfirmText(getString(R.string.save))
        findViewById<EditTextWithDelete>(R.id.modify_user_name_et).hint = hint
        findViewById<EditTextWithDelete>(R.id.modify_user_name_et).setText(userName)
        // Places the cursor after the preloaded text; for example, a 5-character value puts it at
        // index 5.
        findViewById<EditTextWithDelete>(R.id.modify_user_name_et).setSelection(userName.length)
        findViewById<EditTextWithDelete>(R.id.modify_user_name_et).requestFocus()
        // The filter is set after setText, so the preloaded text is not cut by it. Assigning
        // filters replaces any filters the view already had. An ID number has 18 characters.
        val filters = arrayOf<InputFilter>(
            InputFilterUtils.getAllFilter(if (eventKey == "improve_information_id_number") 18 else 12)
        )
        // The limit is 18 only for the ID number key and 12 for every other key, the nickname
        // included.
        findViewById<EditTextWithDelete>(R.id.modify_user_name_et).filters = filters
    }

    override fun initListener() {
        mTitleBar.setOnTitleRightConfirmClickListener(object :
            StatusTitleBar.OnRightConfirmClickListener {
            override fun onRightConfirm() {
                // Only the nickname is saved on the server; the other keys go back to the
                // launching screen as an event.
                if (eventKey != "BASIC_INFORMATION_NAME") return sendResultAndFinish(eventKey)
                viewModel.updateNickName(
                    findViewById<EditTextWithDelete>(R.id.modify_user_name_et).editableText.toString()
                ).observe(
                    this@ModifyUserNameActivity,
                    Observer {
                        // On failure the screen stays open, the code and message go to
                        // ErrorHandler, and no event is posted.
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
            }
        })
    }

    override fun initData() {
    }

    override fun initLayoutId() = R.layout.activity_modify_user_name

    /**
     * The event type is the given key, so the launcher's subscriber can match it. The text is read
     * from the field again at this point rather than taken from the server response.
     */
    fun sendResultAndFinish(eventKey: String) {
        ToastUtils.showShort(getString(R.string.save_succeed))
        EventBus.getDefault().post(
            MessageEvent(
                eventKey,
                findViewById<EditTextWithDelete>(R.id.modify_user_name_et).editableText.toString()
            )
        )
        finish()
    }
}
