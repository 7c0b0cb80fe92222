/*
 * Checks and value builders used across screens, plus one piece of shared state, the time of the
 * last accepted click, which every caller of isFastDoubleClick shares whichever view was tapped.
 */
package com.brariro.hoo.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.SystemClock
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Random

object CommonUtils {

    private const val ALIPAY_PACKAGE = "com.eg.android.AlipayGphone"

    /** Clicks closer together than this count as one. */
    private const val FAST_CLICK_INTERVAL = 500L

    /**
     * Null until the first call, so that call always returns false.
     */
    private var lastClickTime: Long? = null

    private val random = Random()

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    fun isMobile(phone: String?): Boolean {
        // E.g. "13800138000" matches; "+8613800138000" or a number with spaces does not.
        return phone != null && Regex("^1\\d{10}$").matches(phone)
    }

    /**
     * True when called again within FAST_CLICK_INTERVAL of the last click that went through.
     */
    fun isFastDoubleClick(): Boolean {
        // elapsedRealtime never jumps when the wall clock is changed.
        val now = SystemClock.elapsedRealtime()
        val last = lastClickTime
        // A rejected click leaves lastClickTime alone, so taps at 0, 300 and 600 ms give false,
        // true, false: 600 is 600 ms after the accepted one.
        if (last != null && now - last < FAST_CLICK_INTERVAL) {
            return true
        }
        lastClickTime = now
        return false
    }

    fun isAliPayInstalled(context: Context): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException for an absent package.
            context.packageManager.getPackageInfo(ALIPAY_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * The device's IPv4 address on its network, or the loopback address when it has no other;
     * null only if no interface can be read.
     */
    fun getIPAddress(context: Context): String? {
        var loopback: String? = null
        val interfaces = NetworkInterface.getNetworkInterfaces() ?: return null
        // The first non-loopback IPv4 address in interface order wins; IPv6 addresses are skipped.
        for (networkInterface in interfaces) {
            for (address in networkInterface.inetAddresses) {
                if (address is Inet4Address) {
                    if (!address.isLoopbackAddress) {
                        return address.hostAddress
                    }
                    loopback = address.hostAddress
                }
            }
        }
        return loopback
    }

    /**
     * The current time in milliseconds followed by four random digits.
     */
    fun getRandomTimeStamp(): String {
        // nextInt(10000) is 0..9999 and %04d zero-pads it, e.g. time 123456 and draw 42 give
        // "1234560042".
        return System.currentTimeMillis().toString() + String.format("%04d", random.nextInt(10000))
    }
}
