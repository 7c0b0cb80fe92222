/*
 * Plays enter and exit animations from top, bottom and center animation resources on a given view,
 * each paired with a visibility change. Show calls make the view VISIBLE before starting the enter
 * animation. Hide calls leave it visible during the exit and set GONE in the end callback. Every
 * call cancels the view's current animation first, and all calls write one shared busy flag.
 */
package com.brariro.hoo.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.brariro.hoo.R

object AnimUtils {

    /**
     * Set true when any started animation begins and false when any ends; one flag serves every
     * view and call, so with two views animating it reflects whichever event came last.
     */
    var isAniming: Boolean = false
    /**
     * Slides a hidden or mid-animation view in with side_top_enter; a view that is already visible
     * and idle is left alone.
     */
    fun showTopView(context:Context, layoutView: ViewGroup){

        // The view becomes VISIBLE as the enter animation starts. A call during any animation of
        // the view (a repeat, or an exit still running) passes this check and restarts the enter.
        if(layoutView.visibility == View.VISIBLE && layoutView.animation == null)
            return

        // Cancels any animation still running on this view before the new one replaces it.
        layoutView.clearAnimation()
        // Loaded on each call, so every call gets its own Animation instance and listener.
        val animation = AnimationUtils.loadAnimation(context, R.anim.side_top_enter)
        animation.setAnimationListener(object: Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation) {
                isAniming = true
            }

            override fun onAnimationEnd(animation: Animation) {
                // The view is already VISIBLE from the step before startAnimation, so in effect
                // this callback only clears the busy flag.
                layoutView.visibility = View.VISIBLE
                isAniming = false
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        // Must come before startAnimation: a GONE view is not drawn, so the enter animation would
        // not be seen.
        layoutView.visibility = View.VISIBLE
        layoutView.startAnimation(animation)
    }

    fun hideTopView(context:Context, layoutView: ViewGroup){
        // Only a visible view can be hidden, so GONE or INVISIBLE views return at once. A running
        // exit keeps the view VISIBLE, so a second call restarts the exit.
        if(layoutView.visibility != View.VISIBLE)
            return

        layoutView.clearAnimation()
        val animation = AnimationUtils.loadAnimation(context, R.anim.side_top_exit)
        animation.setAnimationListener(object: Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation) {
                isAniming = true
            }

            override fun onAnimationEnd(animation: Animation) {
                // The view stays VISIBLE while the exit plays and leaves layout only once the
                // animation finishes.
                layoutView.visibility = View.GONE
                isAniming = false
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        layoutView.startAnimation(animation)
    }

    /**
     * Same flow as showTopView, using side_bottom_enter.
     */
    fun showBottomView(context:Context, layoutView: ViewGroup){

        if(layoutView.visibility == View.VISIBLE && layoutView.animation == null)
            return

        layoutView.clearAnimation()
        val animation = AnimationUtils.loadAnimation(context, R.anim.side_bottom_enter)
        animation.setAnimationListener(object: Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation) {
                isAniming = true
            }

            override fun onAnimationEnd(animation: Animation) {
                layoutView.visibility = View.VISIBLE
                isAniming = false
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        layoutView.visibility = View.VISIBLE
        layoutView.startAnimation(animation)
    }

    /**
     * Same flow as hideTopView, using side_bottom_exit.
     */
    fun hideBottomView(context:Context, layoutView: ViewGroup){
        if(layoutView.visibility != View.VISIBLE)
            return

        layoutView.clearAnimation()
        val animation = AnimationUtils.loadAnimation(context, R.anim.side_bottom_exit)
        animation.setAnimationListener(object: Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation) {
                isAniming = true
            }

            override fun onAnimationEnd(animation: Animation) {
                layoutView.visibility = View.GONE
                isAniming = false
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        layoutView.startAnimation(animation)
    }

    /**
     * Fades in with center_alpha_enter and accepts any View rather than only a ViewGroup;
     * otherwise it follows the other show methods.
     */
    fun showCenterView(context:Context, layoutView: View){

        if(layoutView.visibility == View.VISIBLE && layoutView.animation == null)
            return

        layoutView.clearAnimation()
        val animation = AnimationUtils.loadAnimation(context, R.anim.center_alpha_enter)
        animation.setAnimationListener(object: Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation) {
                isAniming = true
            }

            override fun onAnimationEnd(animation: Animation) {
                layoutView.visibility = View.VISIBLE
                isAniming = false
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        layoutView.visibility = View.VISIBLE
        layoutView.startAnimation(animation)
    }

    /**
     * Counterpart of showCenterView using center_alpha_exit; the view becomes GONE when the fade
     * ends.
     */
    fun hideCenterView(context:Context, layoutView: View){
        if(layoutView.visibility != View.VISIBLE)
            return

        layoutView.clearAnimation()
        val animation = AnimationUtils.loadAnimation(context, R.anim.center_alpha_exit)
        animation.setAnimationListener(object: Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation) {
                isAniming = true
            }

            override fun onAnimationEnd(animation: Animation) {
                layoutView.visibility = View.GONE
                isAniming = false
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
        layoutView.startAnimation(animation)
    }
}
