/*
 * Measures and empties the app's internal and external cache directories; both walks recurse
 * through subfolders, and a missing external directory counts as empty.
 */
package com.brariro.hoo.utils

import android.content.Context
import java.io.File
import java.math.BigDecimal

/**
 * Size and clearing of the app's cache folders (internal and external).
 */
object CacheUtils {

    fun getTotalCacheSize(context: Context): String {
        var size = folderSize(context.cacheDir)
        size += folderSize(context.externalCacheDir)
        return formatSize(size)
    }

    fun clearAllCache(context: Context) {
        deleteContents(context.cacheDir)
        deleteContents(context.externalCacheDir)
    }

    private fun folderSize(file: File?): Long {
        if (file == null || !file.exists()) {
            return 0
        }
        if (file.isFile) {
            return file.length()
        }
        var size = 0L
        // listFiles returns null for an unreadable folder, which then adds nothing.
        file.listFiles()?.forEach { size += folderSize(it) }
        return size
    }

    private fun deleteContents(dir: File?) {
        // Only the contents go; the cache directories themselves stay, and failed deletions are
        // ignored.
        dir?.listFiles()?.forEach { it.deleteRecursively() }
    }

    /** e.g. "0K", "12.5K", "3.2M", "1.05G". */
    private fun formatSize(size: Long): String {
        val kb = size / 1024.0
        // Under 1024 bytes shows as 0K. E.g. 1536 bytes gives 1.50, stripped to "1.5K"; exactly 3
        // MB gives 3.00, stripped to "3M".
        if (kb < 1) {
            return "0K"
        }
        val mb = kb / 1024
        if (mb < 1) {
            return BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + "K"
        }
        val gb = mb / 1024
        if (gb < 1) {
            return BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + "M"
        }
        return BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + "G"
    }
}
