/*
 * Encodes a bitmap into a PNG byte array held fully in memory, so large bitmaps give large arrays.
 */
package com.brariro.hoo.utils

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object ImageUtils {

    /** The bitmap as PNG bytes (lossless, quality is ignored for PNG). */
    fun bitmap2Bytes(bitmap: Bitmap): ByteArray {
        val output = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
        return output.toByteArray()
    }
}
