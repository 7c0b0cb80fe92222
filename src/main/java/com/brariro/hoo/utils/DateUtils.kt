/*
 * Formats millisecond epoch timestamps, given as a Long or a decimal String, into display text in
 * many patterns, and parses a few text forms back into numbers. Each method builds its own
 * SimpleDateFormat with the default locale and time zone, so calls share no formatter state and
 * need no order. The relative-day methods compare yyyyMMdd day keys from getStrToDate and
 * getloToDate. They then take the date part from stringToDateNoy or stringToDateNosss.
 */
package com.brariro.hoo.utils

import android.util.Log
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtils {

    /**
     * The String input must hold whole milliseconds since the epoch in decimal digits; toLong
     * throws NumberFormatException for anything else, such as an empty or fractional string.
     */
    fun stringToDateYY(lo: String): String? {
        val time = lo.toLong()
        val date = Date(time)
        val sd = SimpleDateFormat("yy-MM-dd HH:mm")
        return sd.format(date)
    }

    fun stringToDateNoss(lo: String): String? {
        val time = lo.toLong()
        val date = Date(time)
        val sd = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return sd.format(date)
    }
    fun stringToDateTwoYearSlash(lo: String): String? {
        val time = lo.toLong()
        val date = Date(time)
        val sd = SimpleDateFormat("yy/MM/dd")
        return sd.format(date)
    }

    fun stringToDateNoTime(lo: String): String? {
        val time = lo.toLong()
        val date = Date(time)
        val sd = SimpleDateFormat("yyyy-MM-dd")
        return sd.format(date)
    }

    fun stringToDateNoYearSlashNoss(lo: String): String? {
        val time = lo.toLong()
        val date = Date(time)
        val sd = SimpleDateFormat("MM/dd HH:mm")
        return sd.format(date)
    }

    fun stringToDateNoYearSlash(lo: String): String? {
        val time = lo.toLong()
        val date = Date(time)
        val sd = SimpleDateFormat("MM/dd HH:mm:ss")
        return sd.format(date)
    }

    fun stringToDateNossChinese(lo: String): String? {
        val time = lo.toLong()
        val date = Date(time)
        val sd = SimpleDateFormat("yyyy年MM月dd日")
        return sd.format(date)
    }

    fun string_YMDHM_Chinese(lo: String): String? {
        val time = lo.toLong()
        val date = Date(time)
        val sd = SimpleDateFormat("yyyy年MM月dd日 HH:mm")
        return sd.format(date)
    }

    fun stringToDatePointNoss(lo: String): String? {
        val time = lo.toLong()
        val date = Date(time)
        val sd = SimpleDateFormat("MM.dd HH:mm")
        return sd.format(date)
    }

    fun stringToDateNoYearNoss(lo: String): String? {
        val time = lo.toLong()
        val date = Date(time)
        val sd = SimpleDateFormat("MM-dd HH:mm")
        return sd.format(date)
    }

    /**
     * Same pattern as stringToDateNoTime but with a non-null return type;
     * stringToAdvanceAndYesterdayDate relies on it for the date part of other years.
     */
    fun stringToDateNosss(lo: String): String {
        val time = lo.toLong()
        val date = Date(time)
        val sd = SimpleDateFormat("yyyy-MM-dd")
        return sd.format(date)
    }

    fun stringToDateTwoYear(lo: String): String? {
        val time = lo.toLong()
        val date = Date(time)
        val sd = SimpleDateFormat("yy-MM-dd")
        return sd.format(date)
    }

    /**
     * Gives exactly the same output as stringToDateYY.
     */
    fun stringToDateTwoYearNoss(lo: String): String? {
        val time = lo.toLong()
        val date = Date(time)
        val sd = SimpleDateFormat("yy-MM-dd HH:mm")
        return sd.format(date)
    }

    fun stringToDate(lo: String): String? {
        val time = lo.toLong()
        val date = Date(time)
        val sd = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return sd.format(date)
    }

    /**
     * Takes the millisecond value directly, so no string parsing can fail here.
     */
    fun longToDate(lo: Long): String? {
        val date = Date(lo)
        val sd = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return sd.format(date)
    }

    /**
     * Produces a fixed-width 14-digit stamp whose lexical order matches time order.
     */
    fun getLongToDate(lo: Long): String? {
        val date = Date(lo)
        val sd = SimpleDateFormat("yyyyMMddHHmmss")
        return sd.format(date)
    }

    fun getStringToDate(lo: String): String? {
        val time = lo.toLong()
        val date = Date(time)
        val sd = SimpleDateFormat("yyyyMMddHHmmss")
        return sd.format(date)
    }

    fun getLongPointDate(lo: Long): String? {
        val date = Date(lo)
        val sd = SimpleDateFormat("yyyy.MM.dd")
        return sd.format(date)
    }

    fun getStringPointDate(lo: String): String? {
        val time = lo.toLong()
        val date = Date(time)
        val sd = SimpleDateFormat("yyyy.MM.dd")
        return sd.format(date)
    }

    /**
     * The 8-digit day key: two timestamps give equal keys only when they fall on the same calendar
     * day in the default zone.
     */
    fun getloToDate(lo: Long): String {
        val date = Date(lo)
        val sd = SimpleDateFormat("yyyyMMdd")
        return sd.format(date)
    }

    fun getStrToDate(lo: String): String {
        val time = lo.toLong()
        val date = Date(time)
        val sd = SimpleDateFormat("yyyyMMdd")
        return sd.format(date)
    }

    fun longPointDate(lo: Long): String? {
        val date = Date(lo)
        val sd = SimpleDateFormat("yyyy.MM.dd HH:mm")
        return sd.format(date)
    }

    fun stringPointDate(lo: String): String? {
        val time = lo.toLong()
        val date = Date(time)
        val sd = SimpleDateFormat("yyyy.MM.dd HH:mm")
        return sd.format(date)
    }

    // True when s1 is at least 15 minutes later than s2
    fun dateCompare(s1: String?, s2: String?): Boolean {
        // Both inputs must match this exact pattern, seconds included.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        var d1: Date? = null
        var d2: Date? = null
        try {
            d1 = sdf.parse(s1)
            d2 = sdf.parse(s2)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        Log.i("CateUtils", "dateCompare: ${(d1!!.time - d2!!.time) / 1000 / 60}")
        // Integer division truncates, so 14 minutes 59 seconds counts as 14 and gives false; any
        // s1 earlier than s2 gives a negative value and false.
        return (d1.time - d2.time) / 1000 / 60 >= 15
    }

    fun stringToDateNoymd(lo: String): String? {
        val time = lo.toLong()
        val date = Date(time)
        val sd: SimpleDateFormat
        sd = SimpleDateFormat("HH:mm")
        // Compares yyyyMMdd strings of the timestamp and of now, so "today" means the same
        // calendar day in the default time zone, not the last 24 hours; older days show MM-dd.
        return if (getStrToDate(lo) == getloToDate(System.currentTimeMillis()))
            sd.format(date)
        else if (getStrToDate(lo) == getloToDate(System.currentTimeMillis() - 24 * 60 * 60 * 1000))
            "昨天 " + sd.format(date)
        else
            stringToDateNoy(lo) + " " + sd.format(date)
    }

    fun stringToDateNoymds(lo: String): String? {
        val time = lo.toLong()
        val date = Date(time)
        val sd: SimpleDateFormat
        sd = SimpleDateFormat("HH:mm")
        return sd.format(date)
    }

    fun stringToDateNoy(lo: String): String {
        val time = lo.toLong()
        val date = Date(time)
        val sd: SimpleDateFormat
        sd = SimpleDateFormat("MM-dd")
        return sd.format(date)
    }

    fun stringToDateNos(lo: String): String? {
        val time = lo.toLong()
        val date = Date(time)
        val sd = SimpleDateFormat("yyyy/MM/dd HH:mm")
        return sd.format(date)
    }

    /**
     * Unlike stringToDateNoymd there is no yesterday case: any other day shows MM-dd HH:mm.
     */
    fun stringToAdvanceDate(lo: String): String? {
        val time = lo.toLong()
        val date = Date(time)
        val sd = SimpleDateFormat("HH:mm")
        return if (getStrToDate(lo) == getloToDate(System.currentTimeMillis())) "今天 " + sd.format(date) else stringToDateNoy(lo) + " " + sd.format(date)
    }

    fun stringToAdvanceAndYesterdayDate(lo: String): String? {
        val time = lo.toLong()
        // The current year must be read before c.time is overwritten, because the same Calendar
        // then holds the timestamp's year.
        val c = Calendar.getInstance()
        val nowYear = c[Calendar.YEAR]
        val date = Date(time)
        c.time = date
        val onlineYear = c[Calendar.YEAR]
        var sd: SimpleDateFormat
        sd = SimpleDateFormat("HH:mm:ss")
        // A timestamp from the previous calendar year, even only one day back, takes the else
        // branch and shows the full yyyy-MM-dd date.
        return if (nowYear == onlineYear) {
            if (getStrToDate(lo) == getloToDate(System.currentTimeMillis())) {
                "今天 " + sd.format(date)
            } else if (getStrToDate(lo) == getloToDate(System.currentTimeMillis() - 24 * 60 * 60 * 1000)) {
                "昨天 " + sd.format(date)
            } else {
                stringToDateNoy(lo) + " " + sd.format(date)
            }
        } else {
            stringToDateNosss(lo) + " " + sd.format(date)
        }
    }

    fun stringToAdvanceDates(lo: String): String? {
        val time = lo.toLong()
        val date = Date(time)
        val sd = SimpleDateFormat("HH:mm:ss")
        // For today the prefix is an empty string, so only the HH:mm:ss time is returned.
        return if (getStrToDate(lo) == getloToDate(System.currentTimeMillis()))
            "" + sd.format(date)
        else
            stringToDateNoy(lo) + " " + sd.format(date)
    }

    /**
     * Returns seconds, not milliseconds, as text; any exception, including a null or unmatched
     * pattern, yields an empty string.
     */
    fun date2TimeStamp(date_str: String?, format: String?): String? {
        try {
            val sdf = SimpleDateFormat(format)
            val date = sdf.parse(date_str)
            // Division truncates: a parse result of 1,700,000,123,456 ms gives "1700000123".
            return (date.time / 1000).toString()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun stringToDateNoys(lo: String): String? {
        val time = lo.toLong()
        val date = Date(time)
        val sd: SimpleDateFormat
        sd = SimpleDateFormat("MM月dd日 HH:mm:ss")
        return sd.format(date)
    }

    /**
     * Returns whole elapsed days as text, truncated toward zero: inputs 36 hours apart give "1",
     * and an end before the start gives a negative count.
     */
    fun dateDiff(startTime: String?, endTime: String?): String? {
        var diff: Long = 0
        var days: Long = 0
        val sd = SimpleDateFormat("yyyy/MM/dd HH:mm")
        try {
            diff = (sd.parse(endTime).time - sd.parse(startTime).time)
            val nd = (1000 * 24 * 60 * 60).toLong()
            days = diff / nd // 计算差多少天
            println("时间相差：" + days + "天")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return days.toString()
    }

    // Converts "mm:ss" or "HH:mm:ss" into a number of seconds
    fun formatTurnSecond(time: String): Long {
        val ch: Int
        val cm: Int
        val mi: Int
        val ss: Int
        var HH = 0
        val m = 60
        val h = 60 * 60
        val s = 1
        // ch is the first colon and cm the next one after it; cm below zero means the mm:ss form.
        // "05:30" gives 330, and "01:02:03" gives 3600 + 120 + 3 = 3723.
        ch = time.indexOf(":")
        cm = time.indexOf(":", ch + 1)
        if (cm < 0) {
            mi = time.substring(0, ch).toInt()
            ss = time.substring(ch + 1).toInt()
        } else {
            HH = time.substring(0, ch).toInt()
            mi = time.substring(ch + 1, cm).toInt()
            ss = time.substring(cm + 1).toInt()
        }
        return (HH * h + mi * m + ss * s).toLong()
    }
}
