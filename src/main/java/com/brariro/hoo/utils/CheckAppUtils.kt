/*
 * Reports whether the app is debuggable by testing FLAG_DEBUGGABLE in its ApplicationInfo flags,
 * returning false on any exception.
 */
package com.brariro.hoo.utils

import android.content.Context
import android.content.pm.ApplicationInfo

object CheckAppUtils {
    fun isApkInDebug(context: Context): Boolean {
        return try {
            val info = context.applicationInfo
            info.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        } catch (e: Exception) {
            false
        }
    }
}
