/*
 * Converts between dp, sp and pixels with the current display metrics and reads screen, status bar
 * and orientation values; metrics are read on every call, so results follow configuration changes.
 */
package com.brariro.hoo.utils

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.util.DisplayMetrics
import android.view.WindowManager

/**
 * Sizes of the screen and unit conversions.
 */
object Uiutils {

    fun dp2px(context: Context, dp: Float): Int {
        // Adding 0.5 before truncation rounds to the nearest pixel, e.g. 10 dp at density 2.75
        // gives 27.5 + 0.5, so 28.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    fun px2sp(context: Context, px: Int): Float {
        // Not rounded: 42 px at scaledDensity 3 gives 14.0 sp.
        return px / context.resources.displayMetrics.scaledDensity
    }

    fun getStatusBarHeight(context: Context): Int {
        // Looks the system dimension up by name; 0 when the platform has no such resource.
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId) else 0
    }

    /** Width of the area the app may draw in. */
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    /** Height of the area the app may draw in (without the system bars). */
    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    /** Height of the whole display, system bars included: what a full-screen activity covers. */
    fun getFullActivityHeight(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(metrics)
        return metrics.heightPixels
    }

    /** The current orientation as an ActivityInfo.SCREEN_ORIENTATION_* value. */
    fun getScreenOrientation(activity: Activity): Int {
        // Only landscape is told apart; any other value, including undefined, maps to portrait,
        // and reverse orientations are not distinguished.
        return if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }
}
