/*
 * Builds a CommonDialog, configures it from the arguments and shows it straight away. One overload
 * gives a single confirm button with the resource title, and the other gives cancel and confirm
 * buttons with no title. Both stop the dialog closing when the user touches outside it.
 */
package com.brariro.hoo.utils

import android.content.Context
import com.brariro.hoo.R
import unnamed.CommonDialog

object DialogUtils {

    /**
     * 提示信息
     */
    fun showCommonDialog(context: Context, contentStr: String?, confirmRes: String, messageDialogCallBack: CommonDialog.Listener?) {
        val commonDialog = CommonDialog(context)
        // Only this overload sets a title, and it takes it from the app's string resources.
        commonDialog.setTitle(context.getString(R.string.dialog_title))
        commonDialog.setContent(contentStr)
        // Single-button mode, so this overload takes no cancel text.
        commonDialog.setSingleButton(true)
        commonDialog.setConfirmText(confirmRes)
        commonDialog.setListener(messageDialogCallBack)
        commonDialog.setCanceledOnTouchOutside(false)
        commonDialog.show()
    }

    /**
     * 提示信息
     *
     * @param context               上下文
     * @param contentStr            消息
     * @param cancelRes             取消按钮文字
     * @param confirmRes            确认按钮文字
     * @param messageDialogCallBack 按钮回调响应
     */
    fun showCommonDialog(context: Context, contentStr: String?, cancelRes: String, confirmRes: String, messageDialogCallBack: CommonDialog.Listener?) {
        // No setTitle or setSingleButton call here, so the dialog keeps whatever CommonDialog
        // shows by default for those.
        val commonDialog = CommonDialog(context)
        commonDialog.setContent(contentStr)
        commonDialog.setConfirmText(confirmRes)
        commonDialog.setCancelText(cancelRes)
        commonDialog.setListener(messageDialogCallBack)
        commonDialog.setCanceledOnTouchOutside(false)
        commonDialog.show()
    }
}
