/*
 * Supplies the search home screen with past searches from two sources: fetchSearchHistory reads
 * the local database into searchHistory, while createHeaderView fills a tag header from the remote
 * getSearchHistory call. The header's clear button acts on whatever list searchHistory currently
 * holds, so it does nothing until a fetch has delivered a value.
 */
package com.brariro.hoo.viewmodel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.brariro.hoo.R
import com.brariro.hoo.base.BaseViewModel
import com.brariro.hoo.db.AppDatabase
import com.brariro.hoo.model.home.SearchHistoryBean
import com.brariro.hoo.ui.activity.SearchHomeActivity
import androidx.lifecycle.MutableLiveData
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import unnamed.RetrofitClient
import unnamed.ApiService

class SearchHomeViewModel : BaseViewModel() {
    private lateinit var headerAdapter: TagAdapter<SearchHistoryBean>
    private val searchHistory = MutableLiveData<List<SearchHistoryBean>>()

    /**
     * Returns the LiveData at once; the rows from getAll() are posted later from the launchGo
     * block, and each call re-reads them.
     */
    fun fetchSearchHistory() : MutableLiveData<List<SearchHistoryBean>> {
        launchGo(block = {
            searchHistory.postValue(AppDatabase.getInstance().searchHistoryDao().getAll())
        })
        return searchHistory
    }

    fun createHeaderView(context: Context) : View {
        val headerView = View.inflate(context, R.layout.header_search_home, null)
        val tagFlow = headerView.findViewById<TagFlowLayout>(R.id.header_search_home_flow)
        val tagTitle = headerView.findViewById<TextView>(R.id.header_search_home_title_tv)
        val tagLine = headerView.findViewById<View>(R.id.header_search_home_flow_line)
        val emptyTv = headerView.findViewById<TextView>(R.id.search_home_empty_tv)
        emptyTv.setOnClickListener {
            // Deletes exactly the list last delivered to searchHistory, then posts a fresh
            // getAll() so observers see what remains; with no value yet, the tap is ignored.
            launchOutUi(block = {
                searchHistory.value?.let {
                    AppDatabase.getInstance().searchHistoryDao().delete(it)
                    searchHistory.postValue(AppDatabase.getInstance().searchHistoryDao().getAll())
                }
            })
        }
        launchGo(block = {
            val data = RetrofitClient.getInstance().createService(ApiService::class.java).getSearchHistory()
            if (data.isSuccess){
                // Assigned only when the response succeeds; on failure no adapter is set on
                // tagFlow.
                headerAdapter = object : TagAdapter<SearchHistoryBean>(data.data) {
                    override fun getView(
                        parent: FlowLayout?,
                        position: Int,
                        bean: SearchHistoryBean?
                    ): View {
                        // Inflating against tagFlow with attachToRoot false gives the chip the
                        // flow layout's params without adding it.
                        val item = LayoutInflater.from(context)
                            .inflate(R.layout.item_search_header, tagFlow, false) as TextView
                        item.text = bean?.searchName
                        return item
                    }

                }
                tagFlow.adapter = headerAdapter
                // Title and divider are shown only when there is some history
                if (!data.data.isNullOrEmpty()){
                    tagTitle.visibility = View.VISIBLE
                    tagLine.visibility = View.VISIBLE
                }else{
                    tagTitle.visibility = View.GONE
                    tagLine.visibility = View.GONE
                }
            }
            tagFlow.setOnTagClickListener { view, position, parent ->
                val activity = context as SearchHomeActivity
                // Requires the context given to createHeaderView to be a SearchHomeActivity;
                // position indexes the remote list, so tapping the second tag fills the input with
                // data.data[1].
                activity.fillSearchInput(data.data!![position])
                true
            }
        })
        return headerView
    }
}
