/*
 * Shows the user's teams as a sectioned list and opens a group chat when a team row is tapped.
 * initData observes the LiveData from getTeamList() and sets the empty or error view on every
 * result. On success it flattens the response into header and team items for
 * ContactsSectionAdapter. initListener relies on the adapter that initView builds.
 */
package com.brariro.hoo.chat.ui

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.brariro.hoo.R
import com.brariro.hoo.ShiAoApplication
import com.brariro.hoo.base.BaseResult
import com.brariro.hoo.chat.viewmodel.ContactsViewModel
import com.brariro.hoo.model.ContactsTeamBean
import com.brariro.hoo.model.CustomSectionBean
import com.brariro.hoo.model.Team
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.weiget.empty.EmptyView
import unnamed.ContactsSectionAdapter

/**
 * Describe: 我的狼群 - 界面
 */
class ContactsTeamActivity : BaseCompatActivity<ContactsViewModel>() {
    /**
     * 适配器
     */
    private lateinit var mAdapter: ContactsSectionAdapter

    override fun initLayoutId(): Int {
        return R.layout.activity_contacts_team
    }

    override fun initView() {
        mTitleBar.setTitleText(getString(R.string.team))
        //创建适配器
        mAdapter = ContactsSectionAdapter(R.layout.header_contacts_team_section, R.layout.item_contacts_layout)
        //设置适配器
        findViewById<RecyclerView>(R.id.contacts_team_rv).adapter = mAdapter

    }

    override fun initListener() {
        //列表点击监听
        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Header rows carry no team, so taps on them do nothing. Every other row is
                // assumed to hold a Team in bean, as the cast requires.
                if (!mAdapter.data[position].isHeader)
                    mAdapter.data[position].bean.let {
                        //跳转到聊天界面
                        it as Team
                        // The group chat opens with type 2, the group id converted to text and the
                        // team name.
                        ActivityUtils.startChatActivity(this@ContactsTeamActivity,
                            it.huanxinGroupId.toString(), 2, it.teamName)
                    }
            }
        })
    }

    override fun initData() {
        viewModel.getTeamList().observe(this, object : Observer<BaseResult<ContactsTeamBean>> {
            override fun onChanged(t: BaseResult<ContactsTeamBean>) {
                //加载空页面
                initEmptyView(t.isSuccess)
                // On failure the rows are not replaced.
                if (!t.isSuccess) return
                val mList = mutableListOf<CustomSectionBean>()
                // Example: a non-null team with a teamList of two gives five items, in this order:
                // header, that team, header, then both listed teams. A null team with an empty
                // teamList gives an empty list, so the success empty view shows.
                if (t.data.team != null) {
                    mList.add(CustomSectionBean(true, ShiAoApplication.getAppContext().getString(R.string.include_mine_team)))
                    mList.add(CustomSectionBean(false, t.data.team))
                }
                if (t.data.teamList.isNotEmpty()) {
                    mList.add(CustomSectionBean(true, ShiAoApplication.getAppContext()
                        .getString(R.string.mine_manage_team)))
                    t.data.teamList.forEach { team ->
                        mList.add(CustomSectionBean(false, team))
                    }
                }
                mAdapter.setList(mList)
            }
        })
    }

    /**
     * 初始化空布局和错误布局
     * @param isSuccess Boolean
     */
    private fun initEmptyView(isSuccess: Boolean) {
        // The success view has the team icon and a fixed invitation message with no retry. The
        // failure view has the error icon, the loading_error text and a retry.
        mAdapter.setEmptyView(if (isSuccess) getEmptyView(findViewById(R.id.contacts_team_rv), null, R.mipmap.icon_common_empty_contacts_team, "邀请好友加入，组建属于你的狼性团队") else getEmptyView(findViewById<RecyclerView?>(R.id.contacts_team_rv), object : EmptyView.OnEmptyClickListener {
            override fun onReload() {
                viewModel.getTeamList()
            }
        }, R.mipmap.icon_common_empty_error, getString(R.string.loading_error)))

    }
}
