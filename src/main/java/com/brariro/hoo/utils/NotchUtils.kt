/*
 * Decides whether the device has a screen notch by trying several vendor-specific probes and, on
 * Android P and later, the platform display cutout. The vendor probes reach hidden system classes
 * through reflection or a package-manager feature flag. The reflective probes catch missing
 * classes, missing methods and failed calls, and fall back to a negative or zero answer instead of
 * throwing. hasNotchScreen chains the probes with short-circuit ||, so the first positive answer
 * wins and later probes are not run. The object holds no state apart from the two vivo flag
 * values; the manufacturer checks only read Build.MANUFACTURER.
 */
package com.brariro.hoo.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.Log
import android.view.DisplayCutout

import java.lang.reflect.InvocationTargetException

/***
 * 描述：判断刘海屏的工具
 *
 */
object NotchUtils {

    /**
     * Feature flag passed to FtFeature.isFeatureSupport by hasNotchAtVivo; callers can read it,
     * but the private setter keeps it fixed inside this object.
     */
    var VIVO_NOTCH = 0x00000020// 是否有刘海
        private set

    var VIVO_FILLET = 0x00000008// 是否有圆角
        private set

    /**
     * 依次判断小米、华为、OPPO、vivo 以及 Android P 的刘海屏
     *
     * @param context 必须是 Activity
     */
    fun hasNotchScreen(context: Context): Boolean {
        // The cast means context must be an Activity, otherwise ClassCastException is thrown
        // before any probe runs. The Huawei and vivo probes run on every device that reaches them,
        // not only on those makers' phones; elsewhere they fail to load their class, log and
        // return false.
        return hasNotchAtXiaomi("ro.miui.notch", context as Activity) == 1
                || hasNotchAtHuawei(context)
                || hasNotchAtOPPO(context) || hasNotchAtVivo(context)
                || getDisplayCutout(context) != null
    }
    /**
     * 华为
     *
     * @param context
     */
    fun hasNotchAtHuawei(context: Context): Boolean {
        var ret = false
        try {
            val classLoader = context.classLoader
            val HwNotchSizeUtil =
                classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            // hasNotchInScreen is looked up as a no-argument method and invoked with the class as
            // receiver, which reflection accepts for a static method; a non-Boolean result fails
            // the cast and lands in the generic catch.
            val get = HwNotchSizeUtil.getMethod("hasNotchInScreen")
            ret = get.invoke(HwNotchSizeUtil) as Boolean
        } catch (e: ClassNotFoundException) {
            Log.e("Notch", "hasNotchAtHuawei ClassNotFoundException")
        } catch (e: NoSuchMethodException) {
            Log.e("Notch", "hasNotchAtHuawei NoSuchMethodException")
        } catch (e: Exception) {
            Log.e("Notch", "hasNotchAtHuawei Exception")
        } finally {
            // Returning from finally makes the method yield ret whatever happened in try, so any
            // failure leaves it at false.
            return ret
        }
    }

    /**
     * 刘海尺寸：width ,height
     *
     *
     * int[0]值为刘海宽度 int[1]值为刘海高度
     *
     */
    fun getNotchSizeAtHuawei(context: Context): IntArray? {
        // Starts as {0, 0}, which is what callers get back when the Huawei class or method is
        // missing or the call fails, so the result is non-null on every path here.
        var ret = intArrayOf(0, 0)
        try {
            val cl = context.classLoader
            val HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get = HwNotchSizeUtil.getMethod("getNotchSize")
            ret = get.invoke(HwNotchSizeUtil) as IntArray
        } catch (e: ClassNotFoundException) {
            Log.e("Notch", "getNotchSizeAtHuawei ClassNotFoundException")
        } catch (e: NoSuchMethodException) {
            Log.e("Notch", "getNotchSizeAtHuawei NoSuchMethodException")
        } catch (e: Exception) {
            Log.e("Notch", "getNotchSizeAtHuawei Exception")
        } finally {
            return ret
        }
    }

    /**
     * vivo
     *
     * @param context
     */
    fun hasNotchAtVivo(context: Context): Boolean {
        var ret = false
        try {
            val classLoader = context.classLoader
            val FtFeature = classLoader.loadClass("android.util.FtFeature")
            val method = FtFeature.getMethod("isFeatureSupport", Int::class.java)
            // isFeatureSupport receives VIVO_NOTCH as its int argument; as with the Huawei probe,
            // the return in finally gives false on any failure.
            ret = method.invoke(FtFeature, VIVO_NOTCH) as Boolean
        } catch (e: ClassNotFoundException) {
            Log.e("Notch", "hasNotchAtVivo ClassNotFoundException")
        } catch (e: NoSuchMethodException) {
            Log.e("Notch", "hasNotchAtVivo NoSuchMethodException")
        } catch (e: Exception) {
            Log.e("Notch", "hasNotchAtVivo Exception")
        } finally {
            return ret
        }
    }

    /**
     * oppo
     *
     * @param context
     */
    fun hasNotchAtOPPO(context: Context): Boolean {
        // No reflection here: the answer is whether the package manager reports that feature name,
        // which is false on devices that do not declare it.
        return context.packageManager
            .hasSystemFeature("com.oppo.feature.screen.heteromorphism")
    }

    /**
     * 小米
     *
     * @param key
     * @param activity
     * @return 0表示无，1表示有
     */
    fun hasNotchAtXiaomi(key: String?, activity: Activity): Int {
        var result = 0
        // The reflective lookup only runs when the manufacturer is Xiaomi; on other devices the
        // result stays 0.
        if (isMIUI()) {
            try {
                val classLoader = activity.classLoader
                val SystemProperties = classLoader.loadClass("android.os.SystemProperties")
                //参数类型
                val paramTypes = arrayOfNulls<Class<*>>(2)
                paramTypes[0] = String::class.java
                paramTypes[1] = Integer.TYPE
                val getInt = SystemProperties.getMethod("getInt", *paramTypes)
                //参数
                val params = arrayOfNulls<Any>(2)
                params[0] = key
                // Default passed to getInt, so a device without the key property yields 0, meaning
                // no notch; hasNotchScreen treats only 1 as a notch.
                params[1] = 0
                result = getInt.invoke(SystemProperties, *params) as Int
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }

        }
        // Each caught failure only prints a stack trace; result is assigned only after invoke
        // returns, so on failure it stays 0.
        return result
    }


    /**
     * 刘海屏
     *
     * @param activity
     * @return
     */
    fun getDisplayCutout(activity: Activity): DisplayCutout? {
        val window = activity.window
        val decorView = window.decorView
        // Android P判断是否是刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val windowInsets = decorView.rootWindowInsets
            return windowInsets.displayCutout
        }
        return null
    }


    /**
     * Compares Build.MANUFACTURER ignoring case, so "Xiaomi" and "XIAOMI" both match;
     * hasNotchAtXiaomi uses it to gate its lookup.
     */
    fun isMIUI(): Boolean {
        return Build.MANUFACTURER.equals("xiaomi", true)
    }


    /**
     * Same case-insensitive manufacturer comparison as isMIUI, here and in the next two checks.
     */
    fun isEMUI(): Boolean {
        return Build.MANUFACTURER.equals("HUAWEI", true)
    }

    fun isOPPO(): Boolean {
        return Build.MANUFACTURER.equals("OPPO", true)
    }


    fun isVIVO(): Boolean {
        return Build.MANUFACTURER.equals("vivo", true)
    }
}
