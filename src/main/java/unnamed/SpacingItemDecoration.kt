/*
 * getItemOffsets reserves the gaps around each row and onDraw paints into them. Both use the same
 * position rules, so each painted bar lands exactly in the space reserved for it. Both skip
 * children that have no adapter position, such as views being removed.
 */
package unnamed

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Divider of a vertical list: spacePx of the given colour between rows, inset by marginPx on the
 * left and right; withTop / withBottom add the same line above the first / below the last row.
 */
class SpacingItemDecoration(
    context: Context?,
    private val spacePx: Int,
    private val marginPx: Int,
    private val withTop: Boolean,
    private val withBottom: Boolean,
    color: Int
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply {
        this.color = color
        style = Paint.Style.FILL
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view without an adapter position gets no extra space.
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        // Example with 3 items and both flags false: position 0 gets top 0 and bottom spacePx,
        // position 1 gets bottom spacePx, and position 2 gets 0 on both sides.
        val last = state.itemCount - 1
        outRect.top = if (position == 0 && withTop) spacePx else 0
        outRect.bottom = if (position < last || withBottom) spacePx else 0
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Each bar spans the list width minus its padding, and minus marginPx on each side.
        val left = parent.paddingLeft + marginPx
        val right = parent.width - parent.paddingRight - marginPx
        val last = state.itemCount - 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) {
                continue
            }
            val params = child.layoutParams as RecyclerView.LayoutParams
            if (position == 0 && withTop) {
                // The decoration space lies outside the child's margins, so the top bar ends where
                // the top margin begins and reaches spacePx above it.
                val bottom = child.top - params.topMargin
                c.drawRect(left.toFloat(), (bottom - spacePx).toFloat(), right.toFloat(), bottom.toFloat(), paint)
            }
            if (position < last || withBottom) {
                // The bottom bar starts below the bottom margin and fills the spacePx that
                // getItemOffsets added there.
                val top = child.bottom + params.bottomMargin
                c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), (top + spacePx).toFloat(), paint)
            }
        }
    }
}
