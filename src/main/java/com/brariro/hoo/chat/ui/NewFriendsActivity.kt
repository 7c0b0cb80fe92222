/*
 * Lists new friends under a fixed header and opens a one-to-one chat on tap. Each result from
 * getNewFriendsList() resets the empty or error view, adds the header the first time and replaces
 * the rows with the returned data.
 */
package com.brariro.hoo.chat.ui

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.brariro.hoo.R
import com.brariro.hoo.chat.viewmodel.ContactsViewModel
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.weiget.empty.EmptyView
import unnamed.ContactsAdapter

/**
 * Describe: 新的好友 - 界面
 */
class NewFriendsActivity : BaseCompatActivity<ContactsViewModel>() {
    /**
     * 适配器
     */
    private lateinit var mAdapter: ContactsAdapter

    override fun initLayoutId(): Int {
        return R.layout.activity_new_friends
    }

    override fun initView() {
        mTitleBar.setTitleText(getString(R.string.new_friends))
        //创建适配器
        mAdapter = ContactsAdapter(R.layout.item_contacts_layout)
        //设置适配器
        findViewById<RecyclerView>(R.id.new_friends_rv).adapter = mAdapter

    }

    override fun initListener() {
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                //跳转到聊天界面
                ActivityUtils.startChatActivity(this@NewFriendsActivity, mAdapter.data[position].userId, 1, mAdapter.data[position].nickName)
            }
        })
    }

    override fun initData() {
        viewModel.getNewFriendsList().observe(this, Observer { baseResult ->
            //设置错误页面
            mAdapter.setEmptyView(initEmptyView(findViewById(R.id.new_friends_rv), baseResult.isSuccess, object : EmptyView.OnEmptyClickListener {
                override fun onReload() {
                    viewModel.getNewFriendsList()
                }
            }))
            // The hasHeaderLayout check stops later results from stacking another header above the
            // list.
            if (!mAdapter.hasHeaderLayout()) mAdapter.addHeaderView(getHeader())
            // The rows are replaced with baseResult.data whether or not the call succeeded.
            mAdapter.setList(baseResult.data)
        })
    }

    /**
     * 获取头布局
     */
    fun getHeader(): View {
        // The header is inflated with no parent and attached through addHeaderView. It reuses the
        // team section header layout with a fixed label.
        val header = View.inflate(this, R.layout.header_contacts_team_section, null)
        val textView = header.findViewById<TextView>(R.id.header_contacts_team_section_tv)
        textView.text = "近7天"
        return header
    }
}
