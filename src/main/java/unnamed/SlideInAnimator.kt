/*
 * Item animation that slides each view up into place from one view-height below.
 */
package unnamed

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.chad.library.adapter.base.animation.BaseAnimation

class SlideInAnimator : BaseAnimation {
    override fun animators(view: View): Array<Animator> {
        // A 100px-tall view starts 100px lower and settles at 0 over 400 ms.
        val animator = ObjectAnimator.ofFloat(view, "translationY", view.measuredHeight.toFloat(), 0f)
        animator.duration = 400
        animator.interpolator = DecelerateInterpolator(1.3f)
        return arrayOf(animator)
    }

}
