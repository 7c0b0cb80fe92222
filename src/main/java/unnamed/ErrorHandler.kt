/*
 * Shows a failed request's backend message as a short toast; the code argument does not change
 * what is shown.
 */
package unnamed

import android.content.Context
import com.brariro.hoo.utils.ToastUtils

/**
 * Shows the user why a backend request failed.
 */
object ErrorHandler {

    /**
     * Toasts msg, the text the backend sent with the failed code.
     */
    fun handleError(context: Context, code: Int, msg: String?) {
        ToastUtils.showShort(msg)
    }
}
