/*
 * Adds a clear button to EditText by putting a drawable in the right compound-drawable slot and
 * testing touch positions against it. The text watcher and the focus callback both call
 * updateDeleteIcon, so the icon follows every text or focus change, and the touch handler reads
 * the slot back to decide whether a tap clears the text.
 */
package com.brariro.hoo.weiget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.brariro.hoo.R

/**
 * 带删除按钮的输入框: while it has focus and text, a clear icon shows at the right end; a tap on
 * the icon empties the field.
 */
class EditTextWithDelete : EditText {

    private var deleteDrawable: Drawable? = null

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
        deleteDrawable = ContextCompat.getDrawable(context, R.mipmap.icon_edit_text_delete)
        // 18 dp in pixels; setCompoundDrawables uses the drawable's own bounds, so they must be
        // set first.
        val size = (18 * resources.displayMetrics.density).toInt()
        deleteDrawable?.setBounds(0, 0, size, size)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateDeleteIcon()
            }
        })
        updateDeleteIcon()
    }

    private fun updateDeleteIcon() {
        val show = hasFocus() && !text.isNullOrEmpty()
        val drawables = compoundDrawables
        // Index 2 is the right slot; left, top and bottom drawables are passed back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], if (show) deleteDrawable else null, drawables[3])
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        updateDeleteIcon()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val icon = compoundDrawables[2]
        if (icon != null && event.action == MotionEvent.ACTION_UP &&
            event.x >= width - paddingRight - icon.bounds.width()
        ) {
            // Clearing fires afterTextChanged, which hides the icon; true consumes the up event.
            setText("")
            return true
        }
        return super.onTouchEvent(event)
    }
}
