/*
 * Turns text into hex digests with the platform MessageDigest; both hashes share one hex
 * formatter, and only MD5's result is upper-cased.
 */
package com.brariro.hoo.utils

import java.security.MessageDigest

/**
 * Hashes for the login secret (SHA-256) and the request token (MD5), as hex text.
 */
object EncryptUtils {

    /** SHA-256 of the UTF-8 bytes, 64 lower-case hex digits. */
    fun getSHA256String(text: String): String {
        return toHex(MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8)))
    }

    /** MD5 of the UTF-8 bytes, 32 upper-case hex digits. */
    fun md5Encrypt32Upper(text: String): String {
        return toHex(MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))).uppercase()
    }

    private fun toHex(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            // "and 0xff" turns a negative byte such as -1 into 255 so %02x prints "ff" without
            // sign extension; values below 16 get a leading zero.
            sb.append(String.format("%02x", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
