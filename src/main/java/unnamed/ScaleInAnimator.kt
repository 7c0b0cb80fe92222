/*
 * Gives the list adapter an item entrance animation that scales a view from mFrom up to full size
 * on both axes.
 */
package unnamed

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.chad.library.adapter.base.animation.BaseAnimation

/**
 * 渐大动画
 */
class ScaleInAnimator @JvmOverloads constructor(private val mFrom: Float = DEFAULT_FROM) : BaseAnimation {
    override fun animators(view: View): Array<Animator> {

        // Both animators last 300 ms and decelerate, so width and height grow together. With mFrom
        // at 0.5, items start at half size.
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", mFrom, 1f).setDuration(300)
        scaleX.interpolator = DecelerateInterpolator()
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", mFrom, 1f).setDuration(300)
        scaleY.interpolator = DecelerateInterpolator()
        return arrayOf(scaleX, scaleY)
    }

    companion object {
        /** 默认从[View] 的 0.5 到 1  */
        const val DEFAULT_FROM = 0.5f
    }
}
