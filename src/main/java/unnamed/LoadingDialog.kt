/*
 * Sets the content and the outside-touch rule in init, so every instance is ready to show as soon
 * as it is built.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import com.brariro.hoo.R

/**
 * 加载Dialog: a spinner on a dimmed, transparent window. Back closes it; a touch outside does not.
 */
class LoadingDialog(context: Context) : Dialog(context, R.style.LoadingDialogStyle) {

    init {
        setContentView(R.layout.dialog_loading)
        setCanceledOnTouchOutside(false)
    }
}
