/*
 * Overrides MagicIndicator's selection callbacks to switch text size and colour from the stored
 * normal and selected values. The setters mostly only record values, but the normal size and
 * colour also apply at once, so an unselected title looks right before any callback.
 */
package com.brariro.hoo.weiget

import android.content.Context
import android.graphics.Typeface
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * Home tab title: its own text size and colour for the selected and the other tabs, optionally
 * bold (sizes in sp).
 */
class HomeNavTitleView(context: Context?) : SimplePagerTitleView(context) {

    private var normalSize = 16
    private var selectedSize = 16
    /**
     * 0 until set, which as a colour is fully transparent, so both colour setters need calling.
     */
    private var normalColor = 0
    private var selectedColor = 0

    fun setBlod(isBold: Boolean) {
        typeface = if (isBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

    fun setMNormalSize(size: Int) {
        normalSize = size
        textSize = size.toFloat()
    }

    fun setMSelectedSize(size: Int) {
        selectedSize = size
    }

    fun setMNormalColor(color: Int) {
        normalColor = color
        setNormalColor(color)
        setTextColor(color)
    }

    fun setMSelectedColor(color: Int) {
        selectedColor = color
        setSelectedColor(color)
    }

    override fun onSelected(index: Int, totalCount: Int) {
        textSize = selectedSize.toFloat()
        setTextColor(selectedColor)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        textSize = normalSize.toFloat()
        setTextColor(normalColor)
    }
}
