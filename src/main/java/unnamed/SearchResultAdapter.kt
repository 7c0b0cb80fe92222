/*
 * Binds one search hit per row: the cover goes through GlideImageEngine, the title is turned into
 * a SpannableString whose keyword matches are coloured, and the introduction is set as plain text.
 * setKeyword has to run before rows are bound, or before the list is refreshed, for the highlight
 * to follow a new query. An empty keyword leaves every title uncoloured.
 */
package unnamed

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.brariro.hoo.R
import com.brariro.hoo.model.home.SearchListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Search results: cover, title with every occurrence of the searched keyword highlighted, and the
 * brief introduction; with load-more.
 */
class SearchResultAdapter(layoutResId: Int) : BaseQuickAdapter<SearchListBean, BaseViewHolder>(layoutResId), LoadMoreModule {

    /**
     * Stays empty until setKeyword runs; while it is empty, convert skips the highlight loop.
     */
    private var keyword = ""

    fun setKeyword(keyword: String) {
        this.keyword = keyword
    }

    override fun convert(holder: BaseViewHolder, item: SearchListBean) {
        val cover = item.transverseCoverImage ?: item.verticalCoverImage as? String
        cover?.let { GlideImageEngine.getInstance().loadImage(context, it, holder.getView(R.id.item_search_result_cover_iv)) }
        val title = SpannableString(item.title)
        if (keyword.isNotEmpty()) {
            // String.indexOf is case-sensitive. Example: title "abcab" with keyword "ab" colours
            // 0..2, the next search from 2 finds 3 and colours 3..5, and the search from 5 returns
            // -1, which ends the loop.
            var start = item.title.indexOf(keyword)
            while (start >= 0) {
                title.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_cd3301)),
                    start, start + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The next search starts after the end of the match, so overlapping matches are
                // coloured once: in "aaa" with "aa", only 0..2 is spanned.
                start = item.title.indexOf(keyword, start + keyword.length)
            }
        }
        holder.setText(R.id.item_search_result_title_tv, title)
        holder.setText(R.id.item_search_result_introduction_tv, item.briefIntroduction)
    }
}
