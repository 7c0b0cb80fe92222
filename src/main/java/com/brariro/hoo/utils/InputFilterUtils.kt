/*
 * Builds InputFilter instances for EditText: the whitelist filters drop disallowed characters
 * first and then apply the platform LengthFilter, while the plain one caps length only.
 */
package com.brariro.hoo.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Input filters for the edit boxes: each keeps only the allowed characters and at most max of them.
 */
object InputFilterUtils {

    /** Passwords: visible ASCII characters, no spaces. */
    fun getPsdFilter(max: Int): InputFilter {
        // '!'..'~' is printable ASCII without the space, so letters, digits and punctuation pass
        // while Chinese characters and emoji are dropped.
        return CharFilter(max) { it in '!'..'~' }
    }

    /** Digits only (phone numbers, codes). */
    fun getNumFilter(max: Int): InputFilter {
        return CharFilter(max) { it in '0'..'9' }
    }

    /** Any characters, only the length is capped. */
    fun getAllFilter(max: Int): InputFilter {
        return InputFilter.LengthFilter(max)
    }

    private class CharFilter(max: Int, private val allowed: (Char) -> Boolean) : InputFilter {
        private val lengthFilter = InputFilter.LengthFilter(max)

        override fun filter(
            source: CharSequence, start: Int, end: Int,
            dest: Spanned, dstart: Int, dend: Int
        ): CharSequence? {
            val kept = StringBuilder()
            for (i in start until end) {
                if (allowed(source[i])) {
                    kept.append(source[i])
                }
            }
            // The cap applies to the filtered text, not the raw input: pasting "12ab345" into an
            // empty digits field with max 4 keeps "12345", cut to "1234".
            val cut = lengthFilter.filter(kept, 0, kept.length, dest, dstart, dend)
            return when {
                cut != null -> cut
                // null keeps the source as it is
                kept.length == end - start -> null
                else -> kept
            }
        }
    }
}
