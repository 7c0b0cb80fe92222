/*
 * Searches contacts as the user types, lists the matches and opens a one-to-one chat when a row is
 * tapped. initView builds the adapter and focuses the search box. initListener must run after
 * initView, because every listener it sets touches the lateinit adapter. Each non-empty edit asks
 * ContactsSearchViewModel to search, and the observer in initData receives the answer through
 * searchResultLive and fills or empties the list.
 */
package com.brariro.hoo.chat.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.brariro.hoo.R
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.viewmodel.ContactsSearchViewModel
import com.brariro.hoo.weiget.SearchEditText
import com.brariro.hoo.weiget.empty.EmptyView
import unnamed.ContactsAdapter

/**
 * Describe: 人员的搜索界面
 */
class ContactsSearchActivity : BaseCompatActivity<ContactsSearchViewModel>() {
    /**
     * 通讯录的适配器
     */
    private lateinit var mAdapter: ContactsAdapter

    override fun initLayoutId(): Int {
        return R.layout.activity_contacts_search
    }

    override fun initView() {
        mTitleBar.visibility = View.GONE
        //创建通讯录的适配器
        mAdapter = ContactsAdapter(R.layout.item_contacts_layout)
        //设置列表适配器
        findViewById<RecyclerView>(R.id.contact_search_rv).adapter = mAdapter
        //搜索框，输入法展开
        findViewById<SearchEditText>(R.id.contacts_search_home_et).apply {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }
    }

    override fun initListener() {
        //搜索框的文本改变监听
        findViewById<SearchEditText>(R.id.contacts_search_home_et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every change, deletions included, sends a new search with the whole text in the
                // box. Typing "ab" sends two searches, one for "a" and then one for "ab". An empty
                // box clears the rows locally without a request.
                if (s!!.isNotEmpty()) {
                    viewModel.searchContacts(findViewById<SearchEditText>(R.id.contacts_search_home_et).editableText.toString())
                } else {
                    mAdapter.setList(null)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        //列表项的点击监听
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The row position indexes the adapter data directly, and the chat opens with the
                // contact's userId, type 1 and nickName.
                ActivityUtils.startChatActivity(this@ContactsSearchActivity, mAdapter.data[position].userId, 1, mAdapter.data[position].nickName)
            }

        })
        //取消按钮的点击监听
        findViewById<TextView>(R.id.search_home_cancel_tv).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        //数据接收
        viewModel.searchResultLive.observe(this, Observer { baseResult ->
            //设置关键词
            mAdapter.setKeyword(findViewById<SearchEditText>(R.id.contacts_search_home_et).editableText.toString())
            if (baseResult.isSuccess) {
                // An empty success sets the no-data view before setList puts in the empty list, so
                // that view is what stays on screen.
                if (baseResult.data.isEmpty()) {
                    //加载无数据页面
                    mAdapter.setEmptyView(initEmptyView(findViewById(R.id.contact_search_rv), true, null))
                }
                mAdapter.setList(baseResult.data)
            } else {
                //加载出错页面
                mAdapter.setEmptyView(initEmptyView(findViewById(R.id.contact_search_rv), baseResult.isSuccess, ReloadListener()))
            }
        })
    }

    inner class ReloadListener : EmptyView.OnEmptyClickListener {
        override fun onReload() {
            // A retry searches again with whatever text is in the box now.
            viewModel.searchContacts(findViewById<SearchEditText>(R.id.contacts_search_home_et).editableText.toString())
        }
    }
}
