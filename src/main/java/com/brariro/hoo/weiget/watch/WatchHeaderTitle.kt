/*
 * Builds a title bar from layout_watch_header_title whose back icon reports taps to an outside
 * listener. Construction inflates the layout, keeps the icon, sets this view as its click handler
 * and then adds the layout. onClick forwards only taps that carry the icon's id. The icon's top
 * offset can be reset, and child views can be fetched through an id cache.
 */
package com.brariro.hoo.weiget.watch

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.brariro.hoo.R

class WatchHeaderTitle : RelativeLayout, View.OnClickListener {
    /**
     * Must be assigned before the first back tap, because onClick reads it directly and an unset
     * lateinit throws.
     */
    lateinit var mWatchHeaderTitleListener: OnWatchHeaderTitleListener
    private val cachedViews: HashMap<Int, View?> = HashMap()
    private lateinit var mBackIv: ImageView

    constructor(context: Context?) : super(context) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initView(context)
    }

    /** 初始化布局  */
    private fun initView(context: Context?) {
        val view = View.inflate(context, R.layout.layout_watch_header_title, null)
        mBackIv = view.findViewById(R.id.watch_header_title_iv)
        initListeners()
        addView(view)
    }

    /** 初始化监听  */
    private fun initListeners() {
        mBackIv.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.watch_header_title_iv -> mWatchHeaderTitleListener.onBackClick()
            else -> {}
        }
    }

    fun setBackIvMartop(marTop: Int) {
        // Fresh wrap-content params replace the icon's params, so rules or margins from the XML
        // are dropped; marTop is used as given, in pixels.
        val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.setMargins(0, marTop, 0, 0)
        mBackIv.layoutParams = lp
    }

    fun clearViewCache() {
        cachedViews.clear()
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

    interface OnWatchHeaderTitleListener {
        fun onBackClick() //返回上一页
    }
}
