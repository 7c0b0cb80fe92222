/*
 * Binds each SearchHistoryBean to one text row. Rows keep the order of the list the adapter is
 * given, such as the newest-first list from getAll.
 */
package unnamed

import com.brariro.hoo.R
import com.brariro.hoo.model.home.SearchHistoryBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The locally stored search texts, one per row.
 */
class SearchHistoryAdapter(layoutResId: Int) : BaseQuickAdapter<SearchHistoryBean, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: SearchHistoryBean) {
        holder.setText(R.id.item_search_history_tv, item.searchName)
    }
}
