/*
 * Contacts screen: a RecyclerView lists friends through ContactsAdapter. Header rows lead to
 * search, new friends and teams, and the title bar holds an invite button. initView must create
 * mAdapter before initListener and initData touch it. initData observes two view-model streams.
 * The total list fills the adapter, a pending-count badge and an empty or error view. The share
 * info opens a bottom share popup built from the returned data.
 */
package com.brariro.hoo.chat.ui

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.brariro.hoo.R
import com.brariro.hoo.chat.viewmodel.ContactsViewModel
import com.brariro.hoo.ui.activity.BaseCompatActivity
import com.brariro.hoo.utils.ActivityUtils
import com.brariro.hoo.utils.ShareUtils
import com.brariro.hoo.weiget.StatusTitleBar
import com.brariro.hoo.weiget.empty.EmptyView
import unnamed.BottomSharePopup
import unnamed.ContactsAdapter

class ContactsActivity: BaseCompatActivity<ContactsViewModel>(), View.OnClickListener {
    /**
     * Reading this before initView assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: ContactsAdapter



    override fun initView() {
        mTitleBar.setTitleText(getString(R.string.contacts))
        mTitleBar.setRightConfirmText(getString(R.string.invite))
        mAdapter = ContactsAdapter(R.layout.item_contacts_layout)

        findViewById<RecyclerView>(R.id.contacts_rv).adapter = mAdapter
    }

    override fun initListener() {
        mTitleBar.setOnTitleRightConfirmClickListener(object: StatusTitleBar.OnRightConfirmClickListener{
            override fun onRightConfirm() {
                // The result does not come back here; it arrives through the shareInfo observer
                // set up in initData.
                viewModel.getShareInfo("")
            }
        })
        mAdapter.setOnItemClickListener{
            _, _, position ->
            ActivityUtils.startChatActivity(this,mAdapter.data[position].userId,1,mAdapter.data[position].nickName)
        }
        findViewById<ConstraintLayout>(R.id.contacts_top_search).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.header_newfriend_layout).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.header_team_layout).setOnClickListener(this)

    }

    override fun initData() {
       viewModel.getTotalList().observe(this, Observer {
            if (it.isSuccess) {
                // The empty view is attached only for an empty friend list. setList below still
                // runs with that empty list.
                if(it.data.friendList.isEmpty()) {
                    mAdapter.setEmptyView((initEmptyView(this.findViewById<RecyclerView>(R.id.contacts_rv),true,null) as EmptyView).apply {
                        setEmptyMarginTop(60f)
                    })
                }
                // The badge shows only for a positive count, as "待开通" followed by the number. For
                // example, userNum 3 shows "待开通3".
                if(it.data.userNum> 0) {
                    this.findViewById<TextView>(R.id.header_newfriend_count_tv).visibility = View.VISIBLE
                    this.findViewById<TextView>(R.id.header_newfriend_count_tv).text = "待开通"+it.data.userNum
                }else{
                    this.findViewById<TextView>(R.id.header_newfriend_count_tv).visibility = View.GONE

                }
                mAdapter.setList(it.data.friendList)
            } else {
                // On failure the empty view gets isSuccess false and a reload listener instead of
                // null.
                mAdapter.setEmptyView((initEmptyView(this.findViewById<RecyclerView>(R.id.contacts_rv),it.isSuccess,object: EmptyView.OnEmptyClickListener{

                    override fun onReload() {
                        // Retrying asks the view model for the whole list again.
                        viewModel.getTotalList()
                    }

                }) as EmptyView).apply {
                    setEmptyMarginTop(60f)
                })
            }
        })

        viewModel.shareInfo.observe(this , Observer {
            if(it.isSuccess) {
                // The popup opens only for a successful result, and each listener method reads
                // that result's data.
                viewModel.showBottomSharePop(this, object : BottomSharePopup.ShareListener {
                    override fun onFriends() {
                        // The friends option shares the returned share data, with 0 as the third
                        // argument.
                        ShareUtils.shareUrl(this@ContactsActivity,it.data,0)
                    }

                    override fun onCircle() {

                    }

                    override fun onRebroadcast() {

                    }


                    override fun onCancel() {
                        // Cancelling reports the share's id and isFirst flag back to the view
                        // model.
                        viewModel.cancelShare(it.data.id,it.data.isFirst)

                    }
                },it.data.appShareText)
            }
        })


    }

    override fun initLayoutId(): Int {
        return R.layout.activity_contacts
    }

    override fun onClick(v: View?) {
        // The base handler runs first. Then only the three header and search ids are routed, and
        // any other view does nothing here.
        super.onClick(v)
        when (v?.id){
            R.id.contacts_top_search->{
                ActivityUtils.startContactsSearchActivity(this)
            }
            R.id.header_newfriend_layout->{
                ActivityUtils.startNewFriendsActivity(this)
            }
            R.id.header_team_layout->{
                ActivityUtils.startContactsTeamActivity(this)
            }
        }
    }

}
