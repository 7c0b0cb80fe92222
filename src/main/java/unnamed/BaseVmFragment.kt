/*
 * Base fragment that inflates a layout, builds its view model from the subclass's first generic
 * argument and wires shared UI events before handing control to subclass hooks. onCreateView
 * inflates the root and records the host activity. onViewCreated then creates the model, registers
 * it as a lifecycle observer, subscribes to loading-dialog and toast events, and calls initViews,
 * setupListeners and initData in that order. onFirstStart runs at most once, from onResume.
 * Helpers build empty or error views for a RecyclerView and cache findViewById lookups until the
 * view is destroyed.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.brariro.hoo.R
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.utils.LogUtils
import com.brariro.hoo.utils.ToastUtils
import com.brariro.hoo.weiget.empty.EmptyView
import java.lang.reflect.ParameterizedType

/*
 * @Description: 抽取的ViewModelFragment基类
 */
abstract class BaseVmFragment<VM : BaseViewModel> : Fragment() {

    /**
     * Assigned in initViewModel during onViewCreated, so reading it any earlier throws because the
     * lateinit is still unset.
     */
    lateinit var viewModel: VM
    private var rootView: View? = null
    var hostActivity: Activity? = null//Activity上下文

    /**
     * LoadingDialog 加载Dialog
     */
    private var loadingDialog: LoadingDialog? = null

    private var loaded = false

    /**
     * Cleared after onFirstStart runs, so later resumes of the same instance do not call it again.
     */
    private var pendingStart = true
    /**
     * 缓存的View
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * 返回Fragment布局UI
     */
    abstract fun getLayoutId(): Int

    abstract fun initViews(rootView: View)

    abstract fun setupListeners(rootView: View)

    abstract fun initData()

    abstract fun onFirstStart();

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // 加载布局
        rootView = inflater.inflate(getLayoutId(), container, false)
        hostActivity = activity
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The model must exist before it is added as a lifecycle observer and before
        // observeUiEvents reads its defUI streams.
        initViewModel()
        lifecycle.addObserver(viewModel)

        observeUiEvents()

        // rootView was set by onCreateView, which runs just before this callback.
        initViews(rootView!!)
        setupListeners(rootView!!)

        initData();
    }

    private fun dispatchFirstStart() {
        // The state check limits the call to the window where the lifecycle is STARTED, and the
        // flag keeps it to one call per instance.
        if (lifecycle.currentState == Lifecycle.State.STARTED && pendingStart) {
            onFirstStart()
            pendingStart = false
        }
    }

    override fun onResume() {
        super.onResume()
        // The fragment's lifecycle reaches STARTED only after onStart returns, so the first start
        // is dispatched from here, once the views and the model are set up.
        dispatchFirstStart()
    }

    fun createEmptyView(
        recyclerView: RecyclerView,
        onEmptyClickListener: EmptyView.OnEmptyClickListener?
    ): View {
        val view: EmptyView =
            layoutInflater.inflate(R.layout.custom_view_empty, recyclerView, false) as EmptyView
        onEmptyClickListener?.let {
            view.mOnEmptyClickListener = onEmptyClickListener
        }
        return view
    }

    fun createEmptyViewWithText(
        recyclerView: RecyclerView,
        onEmptyClickListener: EmptyView.OnEmptyClickListener?,
        emptyString: String
    ): View {
        val view: EmptyView =
            layoutInflater.inflate(R.layout.custom_view_empty, recyclerView, false) as EmptyView
        onEmptyClickListener?.let {
            view.mOnEmptyClickListener = onEmptyClickListener
        }
        view.setEmptyText(emptyString)
        return view
    }

    fun createEmptyViewWithIcon(
        recyclerView: RecyclerView,
        onEmptyClickListener: EmptyView.OnEmptyClickListener?,
        emptyResId: Int,
        emptyString: String
    ): View {
        val view: EmptyView =
            layoutInflater.inflate(R.layout.custom_view_empty, recyclerView, false) as EmptyView
        onEmptyClickListener?.let {
            view.mOnEmptyClickListener = onEmptyClickListener
        }
        view.setEmptyIcon(emptyResId)
        view.setEmptyText(emptyString)
        return view
    }


    /**
     * 创建空布局或error布局
     * @param recyclerView
     * @param isEmpty 为true时,创建空布局  为false时创建error布局
     * @param onEmptyClickListener
     */
    fun createEmptyOrErrorView(
        recyclerView: RecyclerView,
        isEmpty: Boolean,
        onEmptyClickListener: EmptyView.OnEmptyClickListener?
    ): View {
        // The empty case passes no listener, so onEmptyClickListener is used only for the error
        // view, which also gets the error icon and the loading_error text.
        if (isEmpty) {
            //空布局
            return createEmptyView(recyclerView, null)
        } else {
            //error布局
            return createEmptyViewWithIcon(
                recyclerView,
                onEmptyClickListener,
                R.mipmap.icon_common_empty_error,
                getString(R.string.loading_error)
            )
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a dialog that may still be showing and drops the inflated root.
        dismissLoadingDialog()
        rootView = null
    }

    /**
     * A single shared observer: in every fragment, a toast event is logged as an error and then
     * shown as a short toast.
     */
    object ErrorMessageObserver : Observer<String> {
        override fun onChanged(errMessage: String) {
            LogUtils.e(errMessage)
            ToastUtils.showShort(errMessage)
        }
    }

    private fun observeUiEvents() {
        // Dialog events are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // and are registered again when the view is recreated.
        viewModel.defUI.showDialog.observe(viewLifecycleOwner, Observer {
            showLoadingDialog()
        })

        viewModel.defUI.dismissDialog.observe(viewLifecycleOwner, Observer {
            dismissLoadingDialog()
        })

        viewModel.defUI.toastEvent.observe(this, ErrorMessageObserver)
    }


    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            // With no attached context, the dialog stays null and show is skipped, and a later
            // call tries again.
            loadingDialog = context?.let { LoadingDialog(it) }
        }
        loadingDialog?.show()
    }

    private fun dismissLoadingDialog() {
        if (loadingDialog?.isShowing() == true) {
            loadingDialog?.dismiss()
        }
    }


    open fun isShareVM(): Boolean{
        return false
    }

    private fun initViewModel() {
        val tp = javaClass.genericSuperclass
        if (tp is ParameterizedType) {
            // Example: for HomeFragment : BaseVmFragment<HomeViewModel>, the first type argument
            // is HomeViewModel. If that argument is not a plain Class, BaseViewModel is used
            // instead.
            val tClass = (tp.actualTypeArguments[0] as? Class<BaseViewModel>) ?: BaseViewModel::class.java
            // A shared model comes from the activity's store, so fragments of one activity that
            // return true from isShareVM and use the same class get the same instance.
            val store = if (isShareVM()) {
                 requireActivity().viewModelStore
            } else {
                viewModelStore
            }
            viewModel = ViewModelProvider(store, ViewModelFactory()).get(tClass) as VM

        }
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    open fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache?.get(id)
        if (view == null) {
            // Before the view exists, or after it is gone, a lookup returns null and nothing is
            // cached.
            val root = this.view ?: return null
            view = root.findViewById(id)
            // A miss is stored as null, and since get then returns null, the next call looks it up
            // again.
            viewCache?.put(id, view)
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed view hierarchy, so they are dropped here.
        clearViewCache()
    }

}
