/*
 * Sends show and hide requests to the input method and records them in one flag shared by all
 * screens; a keyboard dismissed any other way is not seen by isSoftKeyboardShowed.
 */
package com.brariro.hoo.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Opens and closes the soft keyboard and remembers whether it was last opened or closed here.
 */
object KeyBoardUtils {

    private var keyboardShowed = false

    fun openKeybord(editText: EditText, context: Context) {
        // Focus comes first because showSoftInput acts on the view that has input focus.
        editText.requestFocus()
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        keyboardShowed = true
    }

    fun closeKeybord(view: View, context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
        keyboardShowed = false
    }

    fun isSoftKeyboardShowed(): Boolean {
        return keyboardShowed
    }
}
