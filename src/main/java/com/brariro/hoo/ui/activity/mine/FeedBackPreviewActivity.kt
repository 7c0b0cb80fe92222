/*
 * Shows a list of image paths from the intent in a full-screen pager, opening at a given page,
 * with a "current/total" label. The delete button opens a bottom confirmation popup. On confirm,
 * the shown path is removed, the pager and label are refreshed, and a "delete_picture" EventBus
 * event carries the removed index; the screen closes once no path is left. currentPosition is the
 * shared page state: the page-change listener writes it, and updatePageIndicator reads it.
 * initView must run before anything that reads the lateinit paths list.
 */
package com.brariro.hoo.ui.activity.mine

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.ImmersionBar
import com.brariro.hoo.R
import org.greenrobot.eventbus.EventBus
import unnamed.DeleteConfirmPop
import unnamed.MessageEvent
import unnamed.PreviewPagerAdapter

class FeedBackPreviewActivity : AppCompatActivity() {
    /**
     * 当前位置
     */
    private var currentPosition = 0

    /**
     * 图片路径列表
     */
    private lateinit var paths: MutableList<String>

    /**
     * 适配器
     */
    private var adapter: PreviewPagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back_preview)
        // The status bar is black with light icons, and content is laid out to fit the system
        // windows.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.black)
                .statusBarDarkFont(false)
                .keyboardEnable(true)
                .init()

        // initView has to come before initListener, because the delete handler and the page
        // indicator both read paths, which initView assigns.
        initView()
        initListener()
    }

    /**
     * 初始化
     */
    fun initView() {
        // Falls back to page 0 when the caller passes no start position.
        currentPosition = intent.getIntExtra("current_position", 0)
        // The !! throws if the intent lacks the "preview_feedback" extra, so callers must always
        // supply it.
        paths = intent.getStringArrayListExtra("preview_feedback")!!
        adapter = PreviewPagerAdapter(paths)
        findViewById<ViewPager>(R.id.feed_back_preview_vp).adapter = adapter
        // The start page is set after the adapter, because the pager can only jump to a page it
        // already has.
        findViewById<ViewPager>(R.id.feed_back_preview_vp).currentItem = currentPosition

        // The label shows the page number counting from 1; for example, currentPosition 2 with
        // five paths gives "3/5".
        updatePageIndicator()
    }

    /**
     * 初始化点击事件
     */
    fun initListener() {
        findViewById<ImageView>(R.id.feed_back_preview_back_iv).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.feed_back_preview_del_iv).setOnClickListener {
            this.showDeleteConfirmPop(this, object : DeleteConfirmPop.DeleteConfirmListener {
                override fun onConfirm() {
                    // Removes the page being shown. Its index comes from the pager, not from
                    // currentPosition, and is read before the removal moves the pager.
                    val index = findViewById<ViewPager>(R.id.feed_back_preview_vp).currentItem
                    paths.removeAt(index)
                    adapter?.notifyDataSetChanged()
                    updatePageIndicator()

                    // Sends the index of the removed page.
                    EventBus.getDefault().post(MessageEvent("delete_picture", index))
                    // Deleting the last remaining picture closes the preview, since there is
                    // nothing left to page through.
                    if (paths.size == 0) {
                        finish()
                    }
                }
            })
        }

        findViewById<ViewPager>(R.id.feed_back_preview_vp).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Only page selection matters here: swiping keeps currentPosition and the label in
            // step, and the scroll callbacks stay empty.
            override fun onPageSelected(position: Int) {
                currentPosition = position
                updatePageIndicator()
            }
        })
    }
    /**
     * 显示删除确认pop
     * @param context Activity
     * @param deleteConfirmPopListener DeleteConfirmListener
     */
    private fun showDeleteConfirmPop(context: Activity, deleteConfirmPopListener: DeleteConfirmPop.DeleteConfirmListener) {
        // The popup spans the full screen width.
        var popWindow = DeleteConfirmPop(context, ViewGroup.LayoutParams.MATCH_PARENT)
        popWindow.setContent(getString(R.string.question_del_picture))
        popWindow.setListener(deleteConfirmPopListener)
        // The popup is anchored to the bottom of the window's decor view with no offset.
        popWindow.showAtLocation(context.window.decorView, Gravity.BOTTOM, 0, 0)
    }
    /**
     * 刷新分页文字
     */
    fun updatePageIndicator() {
        findViewById<TextView>(R.id.feed_back_preview_page_tv).text = "${(currentPosition + 1)}/${paths.size}"
    }
}
