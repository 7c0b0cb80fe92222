/*
 * Formats millisecond durations as clock strings and masks part of a string; each helper depends
 * only on its arguments.
 */
package com.brariro.hoo.utils

/***
 * 描述：处理文字的工具类
 *
 */

object StringUtils {

    fun generateDoubleTime(time: Long): String? {
        // Milliseconds are truncated to whole seconds, and minutes are not wrapped into hours, so
        // 3,725,000 ms becomes 3725 s and prints "62:05".
        val totalSeconds = (time / 1000).toInt()
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60

        return if (minutes > 0) {
            String.format("%02d:%02d", minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }


    fun generateTime(time: Long): String? {
        val totalSeconds = (time / 1000).toInt()

        val seconds: Int
        val minutes: Int
        val hours: Int
        if (totalSeconds <= 0) {
            return "00:00:00"
        } else {
            // Under one hour the hours field is 0; for example, 125,000 ms gives "00:02:05".
            return if (totalSeconds / 60 < 60) {
                hours = 0
                minutes = totalSeconds / 60
                seconds = totalSeconds % 60
                String.format("%02d:%02d:%02d", hours, minutes, seconds)
            } else {
                // 3,725,000 ms is 3725 s: hours 1, minutes 62 - 60 = 2, seconds 3725 - 3600 - 120
                // = 5, giving "01:02:05"; 100 hours or more clamps to "99:59:59".
                hours = totalSeconds / 60 / 60
                if (hours > 99) {
                    return "99:59:59"
                }
                minutes = totalSeconds / 60 - hours * 60
                seconds = totalSeconds - hours * 3600 - minutes * 60
                String.format("%02d:%02d:%02d", hours, minutes, seconds)
            }
        }
    }

    /**
     * 用 replace 替换第 3 到第 7 个字符
     */
    fun replaceStr(oldString: String?, replace: String): String {
        // Strings shorter than 7 characters (no phone number) come back as they are. Null input
        // returns the string "null".
        val oldStr: String? = if (oldString != null && oldString.length >= 7) {
            // Indices 3 to 6 are replaced, so "abcdefghij" with "****" becomes "abc****hij"; a
            // replacement of another length changes the length of the result.
            oldString.substring(3, 7)
        } else {
            null
        }
        return if (oldStr != null) {
            oldString!!.replaceRange(3, 7, replace)
        } else
            oldString.toString()
    }

}
