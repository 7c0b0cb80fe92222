/*
 * Sends messages to android.util.Log under TAG only while debug is true; both are public vars, so
 * changing them affects every later call.
 */
package com.brariro.hoo.utils

import android.util.Log

object LogUtils {
    var debug = true
    var TAG = "max"
    fun v(msg: String?) {
        if (debug) Log.v(TAG, msg)
    }

    fun d(msg: String?) {
        if (debug) Log.d(TAG, msg)
    }

    fun i(msg: String?) {
        if (debug) Log.i(TAG, msg)
    }

    fun w(msg: String?) {
        if (debug) Log.w(TAG, msg)
    }

    fun e(msg: String?) {
        if (debug) Log.e(TAG, msg)
    }
}
