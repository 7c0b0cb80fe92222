/*
 * Wraps a string in a SpannableStringBuilder and attaches size, color, click or strikethrough
 * spans over half-open ranges [startIndex, endIndex). Color arguments are resource ids resolved
 * through the application context, not raw color ints. Every span uses SPAN_EXCLUSIVE_EXCLUSIVE,
 * so text later inserted at either edge does not join the styled range. Indices must satisfy 0 <=
 * start <= end <= text.length, otherwise setSpan throws IndexOutOfBoundsException.
 */
package com.brariro.hoo.utils

import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan

import com.brariro.hoo.ShiAoApplication

import unnamed.TextClickSpan

/***
 * 描述：修改文字大小、颜色的工具
 *
 */
object SpannableUtils {
    /**
     * 修改文字大小
     */
    fun changeSize(
        text: String,
        size: Int,
        startIndex: Int,
        endIndex: Int
    ): SpannableStringBuilder? {
        val builder = SpannableStringBuilder(text)
        // The true flag makes size a dip value, so changeSize("Price 99", 20, 6, 8) draws only
        // "99" at 20dp.
        builder.setSpan(AbsoluteSizeSpan(size, true), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }

    /**
     * 修改文字颜色
     */
    fun changeColor(
        text: String,
        color: Int,
        startIndex: Int,
        endIndex: Int
    ): SpannableStringBuilder? {
        val builder = SpannableStringBuilder(text)
        // getColor looks up color as a resource id, so passing a raw ARGB int here fails the
        // lookup with Resources.NotFoundException.
        builder.setSpan(
                ForegroundColorSpan(ShiAoApplication.appContext.resources.getColor(color)),
            startIndex,
            endIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return builder
    }

    /**
     * 修改文字颜色+点击事件
     */
    fun changeColor(
        text: String,
        color: Int,
        startIndex: Int,
        endIndex: Int,
        clickableSpan: TextClickSpan
    ): SpannableStringBuilder? {
        val builder = SpannableStringBuilder(text)
        // The click span and the color span cover the same range, so the tappable text is exactly
        // the colored text.
        builder.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(
                ForegroundColorSpan(ShiAoApplication.appContext.resources.getColor(color)),
            startIndex,
            endIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return builder
    }

    /**
     * 修改两段文字颜色+点击事件
     */
    fun changeColor(
        text: String,
        color: Int,
        startIndex: Int,
        endIndex: Int,
        secStartIndex: Int,
        secEndIndex: Int,
        clickableSpan: TextClickSpan,
        secClickableSpan: TextClickSpan
    ): SpannableStringBuilder? {
        val builder = SpannableStringBuilder(text)
        builder.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(
                ForegroundColorSpan(ShiAoApplication.appContext.resources.getColor(color)),
            startIndex,
            endIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The second range gets its own click span but the same color resource as the first; the
        // two ranges may sit anywhere in text and in either order.
        builder.setSpan(secClickableSpan, secStartIndex, secEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(
                ForegroundColorSpan(ShiAoApplication.appContext.resources.getColor(color)),
            secStartIndex,
            secEndIndex,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return builder
    }

    /**
     * 添加删除线
     */
    fun setStrikethroughSpans(
        builder: SpannableStringBuilder,
        atIndex: Int,
        sepIndex: Int
    ) {
        // Unlike the other helpers, this changes the builder passed in and returns nothing, so it
        // can be layered onto a builder from changeSize or changeColor.
        val strikethroughSpan = StrikethroughSpan()
        builder.setSpan(strikethroughSpan, atIndex, sepIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * 文字前添加图片
     */
    fun getTextDrawable(ids: Int): Drawable {
        val drawable = ShiAoApplication.appContext.resources.getDrawable(ids)
        // A Drawable starts with empty bounds and would draw nothing inside a span or compound
        // drawable, so its bounds are set to its minimum size.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        return drawable
    }
}
