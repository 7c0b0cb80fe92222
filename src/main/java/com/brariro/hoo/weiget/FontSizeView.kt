/*
 * Draws a track with evenly spaced ticks and a thumb, measuring its own height from the thumb
 * size. While the finger is down the thumb follows a free x in thumbX; on release that x becomes
 * the nearest stop index. onDraw uses thumbX while it is set, the stored position otherwise, and
 * the listener fires only when release lands on a different stop.
 */
package com.brariro.hoo.weiget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.brariro.hoo.R

/**
 * 字号滑块: a line with STEP_COUNT stops and a round thumb. Dragging moves the thumb; on release it
 * snaps to the nearest stop and the listener gets that stop's position (0 = smallest).
 */
class FontSizeView : View {

    private var position = DEFAULT_POSITION
    /**
     * -1 means no drag; any real thumb x is at least lineStart, which is positive.
     */
    private var thumbX = -1f
    private var listener: OnChangeCallbackListener? = null

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val density = resources.displayMetrics.density
    private val thumbRadius = 10 * density
    private val tickHeight = 6 * density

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
        linePaint.color = ContextCompat.getColor(context, R.color.color_96979d)
        linePaint.strokeWidth = 1.5f * density
        thumbPaint.color = ContextCompat.getColor(context, R.color.color_cd3301)
    }

    fun setDefaultPosition(position: Int) {
        // Clamped to 0..STEP_COUNT-1; the listener is not called here.
        this.position = position.coerceIn(0, STEP_COUNT - 1)
        // Ends any drag so the thumb jumps to the new stop.
        thumbX = -1f
        invalidate()
    }

    fun setChangeCallbackListener(listener: OnChangeCallbackListener?) {
        this.listener = listener
    }

    private val lineStart: Float
        get() = paddingLeft + thumbRadius

    private val lineEnd: Float
        get() = width - paddingRight - thumbRadius

    private val stepWidth: Float
        get() = (lineEnd - lineStart) / (STEP_COUNT - 1)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Preferred height is four thumb radii plus vertical padding; resolveSize lets an exact or
        // smaller parent limit win.
        val height = resolveSize((thumbRadius * 4).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        canvas.drawLine(lineStart, centerY, lineEnd, centerY, linePaint)
        for (i in 0 until STEP_COUNT) {
            val x = lineStart + stepWidth * i
            canvas.drawLine(x, centerY - tickHeight, x, centerY + tickHeight, linePaint)
        }
        val x = if (thumbX >= 0) thumbX else lineStart + stepWidth * position
        canvas.drawCircle(x, centerY, thumbRadius, thumbPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Keeps a scrolling parent from taking the gesture while the thumb is dragged.
                parent?.requestDisallowInterceptTouchEvent(true)
                thumbX = event.x.coerceIn(lineStart, lineEnd)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val x = event.x.coerceIn(lineStart, lineEnd)
                // Rounds to the nearest stop: in the example above, x = 140 gives 120 / 50 = 2.4,
                // stop 2, and x = 150 gives 2.6, stop 3.
                val newPosition = Math.round((x - lineStart) / stepWidth)
                thumbX = -1f
                val changed = newPosition != position
                position = newPosition
                invalidate()
                if (changed) {
                    listener?.onPositionChanged(position)
                }
            }
        }
        // Returning true for every action keeps the MOVE and UP events of the gesture coming.
        return true
    }

    interface OnChangeCallbackListener {
        fun onPositionChanged(position: Int)
    }

    companion object {
        /** Scales 0.875 to 1.5 in steps of 0.125 (FontSizeActivity). */
        private const val STEP_COUNT = 6
        /**
         * The second stop until setDefaultPosition is called.
         */
        private const val DEFAULT_POSITION = 1
    }
}
