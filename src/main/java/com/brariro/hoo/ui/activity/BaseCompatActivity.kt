/*
 * Base activity that wraps each subclass layout in a shared frame with a status title bar, builds
 * the subclass's view model from its generic type argument, and connects that view model's default
 * UI events to a loading dialog and toasts. onCreate fixes the order: inflate the subclass layout,
 * inflate the base frame, set the frame as content (which finds the container and title bar and
 * inserts the subclass view), create the view model, call initView, register the view model as a
 * lifecycle observer, hook its UI events, then call initListener and initData. It also offers
 * helpers for RecyclerView empty-state views and a bottom upload-picture popup.
 */
package com.brariro.hoo.ui.activity

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.brariro.hoo.R
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.utils.LogUtils
import com.brariro.hoo.utils.ToastUtils
import com.brariro.hoo.utils.sharepreference.PreferenceImpl
import com.brariro.hoo.weiget.StatusTitleBar
import com.brariro.hoo.weiget.empty.EmptyView
import java.lang.reflect.ParameterizedType
import unnamed.LoadingDialog
import unnamed.UploadPicturesPopup
import unnamed.ViewModelFactory

abstract class BaseCompatActivity<VM : BaseViewModel> : AppCompatActivity(),
    LifecycleOwner {

    private var dialog: LoadingDialog? = null
    /*是否处在活动的状态下*/
    private val isActive = true
    private var fontSizeScale = 0f
    private var mNeedJump = true
    private lateinit var mContentView: LinearLayout//我的内容部分
    lateinit var mTitleBar: StatusTitleBar//我的导航栏
    private var mView: View? = null//我的视图
    private var mBaseView: View? = null//我的基本视图（父类）
    /**
     * Returns the subclass layout inflated in onCreate, so it is null before onCreate runs.
     */
    open fun getContentView(): View? {
        return mView
    }

    lateinit var viewModel: VM

    abstract fun initData()
    abstract fun initLayoutId(): Int
    abstract fun initListener()
    abstract fun initView()
    /**
     * The view passed in must contain both base_container and base_status_title_bar; after they
     * are found, the subclass layout held in mView is placed inside the container.
     */
    override fun setContentView(view: View?) {
        super.setContentView(view)
        mContentView = findViewById(R.id.base_container)//我的内容部分
        mTitleBar = findViewById(R.id.base_status_title_bar)//我的导航栏
        // Routing the title bar's back arrow to onBackPressed means any back handling a subclass
        // overrides applies to the arrow too.
        mTitleBar.mOnTitleBackClickListener = object :
            StatusTitleBar.OnTitleBackClickListener {//我的Title栏的监听
            override fun onBackClick() {
                onBackPressed()
            }
        }
        addContentView(mView)
    }

    /**
     * Clearing the container first keeps repeated setContentView calls from stacking several
     * copies of the content; the child fills the container in both directions.
     */
    private fun addContentView(view: View?) {
        mContentView.removeAllViews()
        mContentView.addView(view, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))
    }

    /**
     * 决定状态栏是否显示（默认显示）
     */
    open fun setTitleBarVisibility(isShow: Boolean) {
        mTitleBar.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    open val context: Context?
        get() = this

    /**
     * Looks for a running process whose name equals the package name with FOREGROUND importance; a
     * null process list gives false.
     */
    open fun isAppOnForeground(): Boolean {
        val activityManager: ActivityManager =
            applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val packageName = applicationContext.packageName
        val appProcesses: List<ActivityManager.RunningAppProcessInfo> =
            activityManager.getRunningAppProcesses() ?: return false
        for (appProcess: ActivityManager.RunningAppProcessInfo in appProcesses) {
            if (appProcess.processName == packageName && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true
            }
        }
        return false
    }

    open fun onClick(v: View?) {}
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    open fun setNeedJump(mNeedJump: Boolean) {
        this.mNeedJump = mNeedJump
    }

    interface RestoreBackgroundListener {
        fun restoreBackground()
    }

    /**
     * 添加恢复背景事件
     *
     * @param listener
     */
    open fun addRestoreBackGroundListener(listener: RestoreBackgroundListener) {
        // The contains check makes adding the same listener twice a no-op; listeners are only
        // stored and removed here, never called.
        if (!mRestoreBgListeners.contains(listener)) {
            mRestoreBgListeners.add(listener)
        }
    }

    /**
     * 移除恢复背景事件
     *
     * @param listener
     */
    open fun removeRestoreBackGroundListener(listener: RestoreBackgroundListener) {
        // Removing a listener that was never added leaves the list unchanged.
        mRestoreBgListeners.remove(listener)
    }

    var mRestoreBgListeners: ArrayList<RestoreBackgroundListener> =
        ArrayList<RestoreBackgroundListener>()

    /**
     * 缺省消息类 用于接收处理懵逼消息
     */
    class ToastObserver<T> : Observer<String> {
        // Logs the message at error level, then shows it as a short toast; the one companion
        // instance is shared by every activity that observes toastEvent.
        override fun onChanged(it: String?) {
            LogUtils.e(it)
            ToastUtils.showShort(it)
        }

        companion object {
            val instance = ToastObserver<Any>()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //字体大小
        fontSizeScale =
            PreferenceImpl.getInstance().getFloat("font_size_scale")
        //状态栏样式设置
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarColor(R.color.white)
            .statusBarDarkFont(true)
            .keyboardEnable(true)
            .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE).init()
        // Both layouts are inflated without a parent; mView must exist before setContentView,
        // because the override inserts it into the frame.
        mView = View.inflate(this, initLayoutId(), null)//我的视图
        mBaseView = View.inflate(this, R.layout.activity_base_compat, null)//我的基本视图（父类）
        setContentView(mBaseView)//去对acl里面去拼接加载进来的视图
        // Must run before initView and lifecycle.addObserver, since both can read the lateinit
        // viewModel and would fail while it is unset.
        createViewModel()//创建模型
        initView()//初始化视图
        lifecycle.addObserver(viewModel)//绑定viewModel，更新UI
        registerDefUIChange()//1.注册数据更新
        initListener()//初始化监听
        initData()
    }


    /**
     * 创建ViewModel
     */
    private fun createViewModel() {
        //here java.lang.reflect.Type.getActualTypeArguments()
        val type = javaClass.genericSuperclass
        // For class LoginActivity : BaseCompatActivity<LoginViewModel>(), the generic superclass
        // is BaseCompatActivity<LoginViewModel>, so argument 0 is LoginViewModel.class; an
        // argument that is not a plain Class falls back to BaseViewModel.
        if (type is ParameterizedType) {
            val tp = type.actualTypeArguments[0]
            val tClass = tp as? Class<VM> ?: BaseViewModel::class.java
            // The provider is scoped to this activity, so the same view model instance is returned
            // for this activity's store; ViewModelFactory builds it the first time.
            viewModel = ViewModelProvider(this, ViewModelFactory()).get(tClass) as VM
        }
    }

    /**
     * 1.注册数据更新
     */
    private fun registerDefUIChange() {
        /*
        1、will run in UI thread
       */
        viewModel.defUI.showDialog.observe(this, object : Observer<String> {
            // The string payload is ignored; any emission only shows the loading dialog.
            override fun onChanged(it: String?) {
                //收到信号，弹窗动画显示
                showLoading()
            }
        })
        /*
         1、will run in UI thread
        */
        viewModel.defUI.dismissDialog.observe(this, object : Observer<Void> {
            // Carries no value; each emission only closes the loading dialog.
            override fun onChanged(it: Void?) {
                //收到信号，弹窗动画关闭
                dismissLoading()
            }
        })

        /**
         * 信息类
         */
        viewModel.defUI.toastEvent.observe(this, ToastObserver.instance)
    }

    /**
     * 上传图片弹窗
     */
    fun showUploadPicturesPop(context: Activity, uploadPicturesPopListener: UploadPicturesPopup.Listener) {
        // The popup spans the full width and is anchored to the bottom of the given activity's
        // decor view; the listener is set before showing so it gets every callback.
        val uploadPicturesPop = UploadPicturesPopup(context, ViewGroup.LayoutParams.MATCH_PARENT)
        uploadPicturesPop.mUploadPicturesPopListener = uploadPicturesPopListener
        uploadPicturesPop.showAtLocation(context.window.decorView, Gravity.BOTTOM, 0, 0)
    }

    /**
     * 显示弹窗
     */
    fun showLoading() {
        // The dialog is created once and reused; showing is skipped while the activity is
        // finishing, since showing a window for a finishing activity can fail.
        if (dialog == null) {
            dialog = LoadingDialog(this)
        }
        if (!isFinishing) {
            dialog?.show()
        }
    }

    /**
     * 关闭弹窗
     */
    fun dismissLoading() {
        // Does nothing if the dialog was never created or is already hidden, so calling it
        // repeatedly is harmless.
        if (dialog != null && dialog!!.isShowing) {
             dialog!!.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes a still-visible dialog so it does not outlive this activity's window.
        dismissLoading()
    }



    /**
     * Inflates with the RecyclerView as parent for layout params but without attaching, so the
     * caller decides where the view goes; a null listener leaves the EmptyView's own click
     * handling unchanged.
     */
    fun getEmptyView(recyclerView: RecyclerView, onEmptyClickListener: EmptyView.OnEmptyClickListener?): View {
        val view = layoutInflater.inflate(R.layout.custom_view_empty,
                recyclerView,false) as EmptyView
        if (onEmptyClickListener != null)
            view.mOnEmptyClickListener = onEmptyClickListener
        return view
    }

    /**
     * Same as the two-argument version, and also replaces the empty text.
     */
    fun getEmptyView(recyclerView: RecyclerView, onEmptyClickListener: EmptyView.OnEmptyClickListener?, emptyString: String): View {
        val view = layoutInflater.inflate(R.layout.custom_view_empty,
                recyclerView,false) as EmptyView
        if (onEmptyClickListener != null)
            view.mOnEmptyClickListener = onEmptyClickListener
        view.setEmptyText(emptyString)
        return view
    }

    /**
     * Sets both the empty icon and the empty text, in that order, after the optional listener.
     */
    fun getEmptyView(recyclerView: RecyclerView, onEmptyClickListener: EmptyView.OnEmptyClickListener?, emptyResId: Int, emptyString: String): View {
        val view = layoutInflater.inflate(R.layout.custom_view_empty,
                recyclerView,false) as EmptyView
        if (onEmptyClickListener != null)
            view.mOnEmptyClickListener = onEmptyClickListener
        view.setEmptyIcon(emptyResId)
        view.setEmptyText(emptyString)
        return view
    }

    fun initEmptyView(recyclerView: RecyclerView, isSuccess: Boolean, onEmptyClickListener: EmptyView.OnEmptyClickListener?): View {
        var view: View
        // When isSuccess is true, a plain empty view with no click listener is shown. Otherwise the
        // error icon and loading-error text are shown with the given listener.
        if (isSuccess) {
            view = getEmptyView(recyclerView, null)
        } else {
            // The error text comes from string resources, so it follows the device language.
            val error = getString(R.string.loading_error)
            view = getEmptyView(recyclerView, onEmptyClickListener, R.mipmap.icon_common_empty_error, error)
        }
        return view
    }



}
