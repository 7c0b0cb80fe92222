/*
 * Shows an empty-state panel inflated from view_empty, whose icon, text and background callers can
 * change, and turns a tap on its text into a reload callback. Each constructor runs initView,
 * which adds the layout and then wires the listener. Every setter fetches child views through a
 * shared per-instance id cache.
 */
package com.brariro.hoo.weiget.empty

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brariro.hoo.R
import com.brariro.hoo.utils.Uiutils

class EmptyView : LinearLayout {
    /**
     * Maps view ids to found views; a stored null counts as a miss, so an id not in the layout is
     * searched again on every call.
     */
    private val cachedViews: HashMap<Int, View?> = HashMap()
    var mOnEmptyClickListener: OnEmptyClickListener? = null

    constructor(context: Context?) : super(context){
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs){
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        initView(context)
    }

    /** 初始化布局  */
    fun initView(context: Context?) {
        val view = View.inflate(context, R.layout.view_empty, null)
        // Must come before initListeners: before addView the text view cannot be found, and
        // casting the null lookup would throw.
        addView(view)
        initListeners()
    }

    /** 初始化监听  */
    fun initListeners() {
        (findCachedViewById(R.id.view_empty_tv) as TextView).setOnClickListener {
            // With no listener set, the tap is ignored.
            if (null != mOnEmptyClickListener) {
                mOnEmptyClickListener!!.onReload()
            }
        }
    }

    /** 空布局图标  */
    fun setEmptyIcon(resId: Int?) {
        if (resId != null) {
            val imageView = findCachedViewById(R.id.view_empty_iv) as ImageView
            imageView.setImageResource(resId)
        }
    }

    /** 空布局文字  */
    fun setEmptyText(emptyStr: String?) {
        val emptyTv = findCachedViewById(R.id.view_empty_tv) as TextView
        emptyTv.text = emptyStr
    }
    /** 空布局背景  */
    fun setEmptyBg(resId: Int?) {
        if (resId != null) {
            val emptyBg = findCachedViewById(R.id.view_empty_layout) as LinearLayout
            emptyBg.setBackgroundResource(resId)
        }
    }

    /** 空布局距离顶部的距离  */
    fun setEmptyMarginTop(marginHeight: Float) {
        // The offset becomes top padding of the inner layout, not a margin, after conversion by
        // Uiutils.dp2px.
        val emptyBg = findCachedViewById(R.id.view_empty_layout) as LinearLayout
        emptyBg.setPadding(0, Uiutils.dp2px(context, marginHeight), 0, 0)
    }

    fun clearViewCache() {
        cachedViews.clear()
    }

    fun interface OnEmptyClickListener {
        /** 重新加载 */
        fun onReload()
    }

    /** 使用缓存优化view的查找 */
    fun findCachedViewById(viewId: Int): View? {
        var view = cachedViews[viewId]
        if (view == null) {
            view = findViewById(viewId)
            cachedViews[viewId] = view
        }
        return view
    }
}
