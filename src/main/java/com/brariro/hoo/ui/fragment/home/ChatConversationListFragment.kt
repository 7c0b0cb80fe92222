/*
 * Extends the EaseUI conversation list with a custom title bar whose share-record and contacts
 * actions first pass a login check. Tapping a row opens a chat with a type code chosen from the
 * conversation's kind, and a long press deletes the conversation after a bottom popup confirms it.
 * While the fragment is resumed it registers a message listener that logs delivery and change
 * events and ignores the rest. Each resume posts code 2 to a handler, which refreshes the list
 * after 300 ms if the list view exists. A map caches views found by id and is cleared when the
 * view is destroyed.
 */
package com.brariro.hoo.ui.fragment.home

import android.app.Activity
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ImmersionBar
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.ui.EaseConversationListFragment
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.home.MainActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.LogUtils
import com.brariro.hoo.utils.ToastUtils
import com.brariro.hoo.utils.Uiutils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.viewmodel.home.ChatConversationListViewModel
import com.brariro.hoo.weiget.StatusTitleBar
import unnamed.DeleteConfirmPop
import unnamed.ViewModelFactory

class ChatConversationListFragment : EaseConversationListFragment() {
    private lateinit var viewModel: ChatConversationListViewModel
    /**
     * Code 1 refreshes at once, code 2 refreshes after a 300 ms delay and only when
     * conversationListView is non-null, and any other code is ignored.
     */
    private val refreshHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> refresh()
                2 -> if (conversationListView != null) {
                    postDelayed({ refresh() }, 300)
                }
                else -> {
                }
            }
        }
    }
    override fun initView() {
        super.initView()
        initViewModel()
        // The bar is inflated with no parent, so the layout params below give the container full
        // width and a top margin equal to the status bar height, which places the bar under the
        // status bar.
        val titleBar = View.inflate(activity, R.layout.chat_title_bar_layout, null)
        val mTitleBar = titleBar.findViewById<StatusTitleBar>(R.id.chat_title_bar)
        mTitleBar.setTitleText(getString(R.string.chat))
        mTitleBar.setRightConfirmText(getString(R.string.contacts))
        mTitleBar.setCancelText(getString(R.string.share_record))
        mTitleBar.setBackVisibility(false)
        titleItemContainer.addView(titleBar)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.topMargin = Uiutils.getStatusBarHeight(requireContext())
        titleItemContainer.layoutParams = layoutParams
        // Both title actions go ahead only when checkLogin returns true; this back-click callback
        // opens the share record screen.
        mTitleBar.mOnTitleBackClickListener = object :StatusTitleBar.OnTitleBackClickListener{
            override fun onBackClick() {
                if (LoginManager.getInstance().checkLogin(context!!)) {
                    ActivityUtils.startShareRecordActivity(context!!)
                }
            }

        }
        mTitleBar.setOnTitleRightConfirmClickListener(object : StatusTitleBar.OnRightConfirmClickListener {
            override fun onRightConfirm() {
                if (LoginManager.getInstance().checkLogin(context!!)) {
                    context?.let { ActivityUtils.startContactsActivity(it) }
                }
            }
        })
    }

    override fun setUpView() {
        super.setUpView()
        conversationListView.setOnItemClickListener(object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val conversation = conversationListView.getItem(position)
                val username = conversation.conversationId()
                // A conversation whose id equals the logged-in user shows a toast and opens no
                // chat.
                if (username == EMClient.getInstance().currentUser) {
                    ToastUtils.showShort(R.string.Cant_chat_with_yourself)
                } else {
                    // The last argument is 1 for a one-to-one chat, 2 for a group and 3 for a chat
                    // room. For example, a ChatRoom-type conversation with isGroup true gets 3,
                    // and the ChatRoom type is checked only when isGroup is true.
                    if (conversation.isGroup) {
                        if (conversation.type == EMConversation.EMConversationType.ChatRoom) {
                            ActivityUtils.startChatActivity(requireContext(), username, 3)

                        } else {
                            ActivityUtils.startChatActivity(requireContext(), username, 2)
                        }
                    } else {
                        ActivityUtils.startChatActivity(requireContext(), username, 1)
                    }
                }
            }

        })
        conversationListView.setOnItemLongClickListener(object : AdapterView.OnItemLongClickListener{
            override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
                // The conversation is taken when the long press happens, so rows that move before
                // the user confirms don't change it.
                val conversationId = conversationListView.getItem(position).conversationId()
                showDeleteConfirmPop(requireActivity(), object : DeleteConfirmPop.DeleteConfirmListener{
                    override fun onConfirm() {
                        // Passing true also deletes the conversation's messages.
                        EMClient.getInstance().chatManager().deleteConversation(conversationId, true)
                        // Refreshing right after the delete removes the row from the list.
                        refresh()
                    }

                })
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true
            }

        })
    }

    override fun onResume() {
        super.onResume()
        // The listener is added here and removed in onPause, so it receives events only while the
        // fragment is resumed.
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
        // Code 2 makes each resume refresh the list after 300 ms instead of at once.
        refreshHandler.sendEmptyMessage(2)

    }

    override fun onPause() {
        super.onPause()
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
    }

    private fun showDeleteConfirmPop(context: Activity, deleteConfirmPopListener: DeleteConfirmPop.DeleteConfirmListener) {
        val deleteConfirmPop = DeleteConfirmPop(context, ViewGroup.LayoutParams.MATCH_PARENT)
        val message = getString(R.string.question_del_chat)
        deleteConfirmPop.setContent(message)
        deleteConfirmPop.setListener(deleteConfirmPopListener)
        // The popup fills the width and sits at the bottom of the activity's decor view with no
        // offset.
        deleteConfirmPop.showAtLocation(context.window.decorView, Gravity.BOTTOM, 0, 0)
    }

    private fun initViewModel(){
        // The ViewModel is scoped to this fragment's own viewModelStore, so it lasts only as long
        // as the fragment.
        viewModel = ViewModelProvider(viewModelStore, ViewModelFactory())[ChatConversationListViewModel::class.java]
    }

    private val messageListener: EMMessageListener = object : EMMessageListener {
        override fun onMessageReceived(messages: List<EMMessage>) {}
        override fun onCmdMessageReceived(messages: List<EMMessage>) {}
        override fun onMessageRead(messages: List<EMMessage>) {}
        override fun onMessageDelivered(messages: List<EMMessage>) {
            LogUtils.e("onMessageDelivered${messages.toString()}")

        }
        override fun onMessageRecalled(messages: List<EMMessage>) {}
        override fun onMessageChanged(message: EMMessage, change: Any) {
            LogUtils.e("onMessageChanged${message.toString()}")
        }
    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            context?.let {
                // The cast requires the host activity to be MainActivity. When the fragment
                // becomes visible, the status bar switches to dark icons and text.
                ImmersionBar.with((context as MainActivity)).statusBarDarkFont(true).init()
                val loginManager = LoginManager.getInstance()
                // checkLogin is called only for its side effect here, and its result is ignored.
                loginManager.checkLogin(it)
            }
        }
    }

    /**
     * The map stays null until the first lookup, and its keys are view ids.
     */
    private var viewCache: HashMap<Int, View>? = null

    // 清理缓存
    fun clearViewCache() {
        viewCache?.clear()
    }

    // 通过 viewId 查找并缓存 View
    fun findCachedView(viewId: Int): View? {
        val cache = viewCache ?: HashMap<Int,View>(). also { viewCache = it }
        var view = cache[viewId]
        if (view == null) {
            // getView() is null before the view exists or after it is destroyed. A miss returns
            // null and is not cached, so a later lookup tries again.
            view = getView()?.findViewById<View>(viewId)
            if (view != null) {
                cache[viewId] = view
            } else {
                // 说明当前View不存在
                return null
            }
        }
        return view
    }

    // 在 Fragment 销毁时清理缓存
    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache stops views from the destroyed hierarchy being returned once the view
        // is created again.
        clearViewCache()
    }

}
