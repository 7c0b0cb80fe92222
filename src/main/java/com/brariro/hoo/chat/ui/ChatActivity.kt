/*
 * Shows one chat conversation by hosting ChatFragment. The peer id, display name and chat type
 * come from the launching intent, and the fragment gets the same extras. When the chat type is 2
 * it is a group chat: the title comes from the locally cached group and a title-bar button opens a
 * member page. Otherwise a missing name is filled in by observing the view model's user data.
 * initView creates chatFragment, so it must run before back presses reach the activity.
 */
package com.brariro.hoo.chat.ui

import android.content.Intent
import androidx.lifecycle.Observer
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMGroup
import com.hyphenate.easeui.model.EasePreferenceManager
import com.hyphenate.easeui.ui.EaseChatFragment
import com.brariro.hoo.R
import com.brariro.hoo.model.chat.ChatUserBean
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.manager.LoginManager
import com.brariro.hoo.viewmodel.home.ChatConversationListViewModel
import com.brariro.hoo.weiget.StatusTitleBar
import com.umeng.analytics.MobclickAgent
import unnamed.ApiConfig

/**聊天会话页面
 */
class ChatActivity : BaseCompatActivity<ChatConversationListViewModel>(){

    private var chatFragment: EaseChatFragment? = null
    private var chatType: Int? = null
    private var toChatUsername: String? = null
    var nickName: String? = ""

    override fun initView() {
        MobclickAgent.onEvent(this,"Chat-details-page")
        toChatUsername = intent.getStringExtra("userId")
        nickName = intent.getStringExtra("nickName")
        chatType = intent.getIntExtra("chatType",0)
        // getIntExtra returns 0 when the extra is absent. Only 2 counts as a group chat, and every
        // other value takes the one-to-one path.
        if(chatType == 2){
            //是群聊则获取群信息
            val group: EMGroup? = EMClient.getInstance().groupManager().getGroup(toChatUsername)
            if(group!=null && group.groupName != null){
                // The group owner sees the plain group name. Any other member sees the name
                // followed by the R.string.i_in_group text.
                nickName = if(group.owner == EasePreferenceManager.getInstance().loginUserId){
                    group.groupName
                }else{
                    "${ group.groupName }${getString(R.string.i_in_group)}"
                }
            }
            mTitleBar.setRightConfirmSrc(R.mipmap.icon_group_chat_operate)
            mTitleBar.setRightConfirmVisibile(true)
        }else{
            // The stored peer arrives later through userLive, which also carries the own user
            // fetched below, so only the peer's row sets the title.
            if(nickName.isNullOrEmpty()){
                // The !! throws if the launching intent carried no "userId" extra.
                viewModel.loadChatUser(toChatUsername!!).observe(this, Observer {
                    if (it?.easemobUserName == toChatUsername) mTitleBar.setTitleText(it.nickName)
                })
            }
            mTitleBar.setRightConfirmVisibile(false)
        }
        // This runs after both branches, so the title starts with whatever name was resolved so
        // far. For a one-to-one chat the observer above may replace it later.
        mTitleBar.setTitleText(nickName)
        chatFragment = ChatFragment()
        // Handing over the whole extras bundle lets the fragment read the same userId and chatType
        // keys.
        chatFragment?.arguments = intent.extras
        supportFragmentManager.beginTransaction().replace(R.id.container, chatFragment!!).commit()
        viewModel.fetchChatUser(LoginManager.getInstance().userId)
    }

    override fun onNewIntent(intent: Intent) {
        val username = intent.getStringExtra("userId")
        // For the same peer the running screen is kept. For a different peer the activity finishes
        // and starts again, so initView reruns with the new extras.
        if (toChatUsername == username) {
            super.onNewIntent(intent)
        } else {
            finish()
            startActivity(intent)
        }
    }

    override fun onBackPressed() {
        // Back handling is left entirely to the fragment, and super is not called. The !! throws
        // if initView never created the fragment.
        chatFragment!!.onBackPressed()
    }

    override fun initListener() {
        mTitleBar.setOnTitleRightConfirmClickListener(object: StatusTitleBar.OnRightConfirmClickListener {
            override fun onRightConfirm() {
                // The page URL is the web base plus the peer id as teamId. If nickName is null,
                // toString() passes the text "null".
                ActivityUtils.startCommonWebActivity(this@ChatActivity,ApiConfig.getWebBaseUrl() + "checkMember?teamId=" + toChatUsername,nickName.toString())
            }

        })
    }

    override fun initData() {

    }

    override fun initLayoutId(): Int {
        return R.layout.chat_activity
    }

    /**
     * Returns only the value the view model already holds, without waiting for a load.
     */
    fun getChatUserInfo(toChatUsername: String): ChatUserBean?{
        return viewModel.loadChatUser(toChatUsername).value
    }
}
