/*
 * Sets one-line input and a search action key in code; this runs after the superclass constructor
 * has applied XML attributes, so it overrides matching ones.
 */
package com.brariro.hoo.weiget

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.EditText

/**
 * 搜索输入框: one line, the keyboard's action key reads "search".
 */
class SearchEditText : EditText {

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        // Single-line mode makes the action key show instead of Enter inserting a newline.
        isSingleLine = true
        imeOptions = EditorInfo.IME_ACTION_SEARCH
    }
}
