/*
 * Shows short toasts with the application context, so no activity is needed; null or empty text
 * shows nothing.
 */
package com.brariro.hoo.utils

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import com.brariro.hoo.ShiAoApplication

/**
 * Short toasts from any thread: calls off the main thread are posted to it.
 */
object ToastUtils {

    /**
     * Bound to the main looper once, on first use of the object.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun showShort(text: CharSequence?) {
        if (text.isNullOrEmpty()) {
            return
        }
        // On the main thread the toast is shown at once instead of being posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ShiAoApplication.getAppContext(), text, Toast.LENGTH_SHORT).show()
        } else {
            mainHandler.post { Toast.makeText(ShiAoApplication.getAppContext(), text, Toast.LENGTH_SHORT).show() }
        }
    }

    fun showShort(@StringRes resId: Int) {
        showShort(ShiAoApplication.getAppContext().getString(resId))
    }
}
