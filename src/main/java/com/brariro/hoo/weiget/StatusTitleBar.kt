/*
 * Builds a title bar by inflating layout_status_title_bar into this LinearLayout and sending
 * clicks from its back, cancel and two confirm views to listener callbacks. Every constructor
 * calls initView, which adds the inflated layout and then binds clicks, so the views exist before
 * any setter looks them up with findViewById. onClick sends back and cancel clicks to
 * mOnTitleBackClickListener and both confirm views to the optional right-confirm listener. The
 * setters restyle or toggle those child views directly and keep no state of their own, so the
 * layout is the only record of what is shown.
 */
package com.brariro.hoo.weiget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brariro.hoo.R

class StatusTitleBar : LinearLayout,View.OnClickListener{

    constructor(context: Context?) : super(context) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    /**
     * Passes a null root to inflate and then adds the result as this bar's child.
     * bindClickListeners must run after addView because its lookups search this view's children.
     */
    fun initView(context: Context?) {
        val rootView = View.inflate(context, R.layout.layout_status_title_bar, null)
        addView(rootView)
        bindClickListeners()
    }

    fun bindClickListeners() {
        findViewById<View>(R.id.title_bar_back_iv).setOnClickListener(this)
        findViewById<View>(R.id.title_bar_left_cancel_tv).setOnClickListener(this)
        findViewById<View>(R.id.title_bar_right_confirm_tv).setOnClickListener(this)
        findViewById<View>(R.id.title_bar_right_confirm_iv).setOnClickListener(this)
    }

    fun checkRootView(rootView: View) {
        // 目前不对根布局做校验
    }

    // 标题栏返回按钮点击回调
    lateinit var mOnTitleBackClickListener: StatusTitleBar.OnTitleBackClickListener

    /**
     * Back and cancel clicks read the lateinit mOnTitleBackClickListener, so it must be assigned
     * before either view can be clicked, or the access throws
     * UninitializedPropertyAccessException. Confirm clicks use a safe call and do nothing while no
     * listener is set.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.title_bar_back_iv,R.id.title_bar_left_cancel_tv->{
                mOnTitleBackClickListener.onBackClick()
            }
            R.id.title_bar_right_confirm_tv,R.id.title_bar_right_confirm_iv->{
                mOnTitleRightConfirmClickListener?.onRightConfirm()
            }
        }
    }

    /**
     * Shows exactly one of the back icon and the cancel text: true shows the icon and hides the
     * text, and false does the reverse. So setBackVisibility(true) has the same effect as
     * setCancelVisibility(false).
     */
    fun setBackVisibility(isVisible: Boolean) {
        if (isVisible) {
            val imageView = findViewById<ImageView>(R.id.title_bar_back_iv)
            imageView.visibility = VISIBLE
            val textView = findViewById<TextView>(R.id.title_bar_left_cancel_tv)
            textView.visibility = GONE
        } else {
            val imageView = findViewById<ImageView>(R.id.title_bar_back_iv)
            imageView.visibility = GONE
            val textView = findViewById<TextView>(R.id.title_bar_left_cancel_tv)
            textView.visibility = VISIBLE
        }
    }

    /**
     * 设置返回按钮图片
     *
     * @param resid
     */
    fun setBackImageRes(resid: Int) {
        val imageView = findViewById<ImageView>(R.id.title_bar_back_iv)
        imageView.setImageResource(resid)
    }

    /**
     * 设置标题文字
     *
     * @param title
     */
    fun setTitleText(title: String?) {
        val textView = findViewById<TextView>(R.id.title_bar_title_tv)
        textView.text = title
    }

    /**
     * 设置标题文字大小
     *
     * @param titleSize 标题文字大小
     */
    fun setTitleSize(titleSize: Int) {
        // The Int goes to the TextView's textSize setter, which reads it in sp units, so 18 gives
        // an 18sp title.
        val textView = findViewById<TextView>(R.id.title_bar_title_tv)
        textView.textSize = titleSize.toFloat()
    }

    /**
     * 设置标题字体颜色
     *
     * @param titleColor 标题字体颜色
     */
    fun setTitleColor(titleColor: Int) {
        val textView = findViewById<TextView>(R.id.title_bar_title_tv)
        textView.setTextColor(titleColor)
    }

    /**
     * 切换取消与返回按钮
     *
     * @param isVisible 是否展示取消按钮
     */
    fun setCancelVisibility(isVisible: Boolean) {
        // Mirror of setBackVisibility: true shows the cancel text and hides the back icon, and the
        // last call to either method decides which one is shown.
        if (isVisible) {
            val cancelView = findViewById<TextView>(R.id.title_bar_left_cancel_tv)
            cancelView.visibility = VISIBLE
            val backView = findViewById<ImageView>(R.id.title_bar_back_iv)
            backView.visibility = GONE
        } else {
            val cancelView = findViewById<TextView>(R.id.title_bar_left_cancel_tv)
            cancelView.visibility = GONE
            val backView = findViewById<ImageView>(R.id.title_bar_back_iv)
            backView.visibility = VISIBLE
        }
    }

    /**
     * 设置左侧取消文字
     *
     * @param cancelTitle 文字
     */
    fun setCancelText(cancelTitle: String?) {
        val titleView = findViewById<TextView>(R.id.title_bar_left_cancel_tv)
        titleView.text = cancelTitle
    }

    /**
     * 设置左侧取消文字大小
     *
     * @param cancelSize 文字大小
     */
    fun setCancelSize(cancelSize: Int) {
        val titleView = findViewById<TextView>(R.id.title_bar_left_cancel_tv)
        titleView.textSize = cancelSize.toFloat()
    }

    /**
     * 设置左侧取消文字颜色
     *
     * @param cancelColor 文字颜色
     */
    fun setCancelColor(cancelColor: Int) {
        val titleView = findViewById<TextView>(R.id.title_bar_left_cancel_tv)
        titleView.setTextColor(cancelColor)
    }

    /**
     * 设置取消背景
     *
     * @param resId 背景
     */
    fun setCancelBg(resId: Int) {
        val titleView = findViewById<TextView>(R.id.title_bar_left_cancel_tv)
        titleView.setBackgroundResource(resId)
    }

    /**
     * 设置右侧确定按钮是否可见
     *
     * @param isShow true-显示  false-隐藏
     */
    fun setRightConfirmVisibile(isShow: Boolean) {
        // Only the text confirm view is toggled; the image confirm view keeps its own visibility,
        // which setRightConfirmSrc sets.
        if (isShow) {
            val v = findViewById<View>(R.id.title_bar_right_confirm_tv)
            v.visibility = VISIBLE
        } else {
            val v = findViewById<View>(R.id.title_bar_right_confirm_tv)
            v.visibility = GONE
        }
    }

    /**
     * 设置右侧确定文字
     *
     * @param confirmTitle 文字
     */
    fun setRightConfirmText(confirmTitle: String?) {
        val titleView = findViewById<TextView>(R.id.title_bar_right_confirm_tv)
        titleView.text = confirmTitle
    }

    /**
     * 设置可点击文字
     *
     * @param enable 是否可点击
     */
    fun setRightConfirmEnable(enable: Boolean) {
        // Disabling the text confirm view stops touches from clicking it, so onClick is not
        // reached for it; the image confirm view stays clickable.
        val v = findViewById<TextView>(R.id.title_bar_right_confirm_tv)
        v.isEnabled = enable
    }

    /**
     * 设置右侧确定文字大小
     *
     * @param titleSize 文字大小
     */
    fun setRightConfirmSize(titleSize: Int) {
        val titleView = findViewById<TextView>(R.id.title_bar_right_confirm_tv)
        titleView.textSize = titleSize.toFloat()
    }

    /**
     * 设置右侧确定文字颜色
     *
     * @param titleColor 文字颜色
     */
    fun setRightConfirmColor(titleColor: Int) {
        val titleView = findViewById<TextView>(R.id.title_bar_right_confirm_tv)
        titleView.setTextColor(titleColor)
    }

    /**
     * 设置右侧确定文字背景
     *
     * @param resId 背景
     */
    fun setRightConfirmBg(resId: Int) {
        val titleView = findViewById<TextView>(R.id.title_bar_right_confirm_tv)
        titleView.setBackgroundResource(resId)
    }

    /**
     * 设置右侧确定图片
     *
     * @param resId 图片资源
     */
    fun setRightConfirmSrc(resId: Int) {
        // Makes the image confirm view visible before setting its picture, so this one call is
        // enough to show an icon confirm button. The second lookup finds the same view again.
        var v = findViewById<ImageView>(R.id.title_bar_right_confirm_iv)
        v.visibility = VISIBLE
        v = findViewById(R.id.title_bar_right_confirm_iv)
        v.setImageResource(resId)
    }

    /**
     * 获取titleBar右侧文字内容
     *
     * @return 右侧文字
     */
    val rightConfirmText: CharSequence
        get() {
            // Reads the text straight from the view, so it reflects the last setRightConfirmText
            // call, or the layout's initial text if that was never called.
            val titleView = findViewById<TextView>(R.id.title_bar_right_confirm_tv)
            return titleView.text
        }

    /**
     * 标题栏返回按钮点击回调
     */
    interface OnTitleBackClickListener {
        fun onBackClick()
    }

    /**
     * Nullable, unlike the back listener: while it is null, confirm clicks are ignored.
     */
    private var mOnTitleRightConfirmClickListener: OnRightConfirmClickListener? = null

    fun setOnTitleRightConfirmClickListener(listener: OnRightConfirmClickListener?) {
        mOnTitleRightConfirmClickListener = listener
    }

    /**
     * 标题栏确定按钮点击回调
     */
    interface OnRightConfirmClickListener {
        fun onRightConfirm()
    }

}
