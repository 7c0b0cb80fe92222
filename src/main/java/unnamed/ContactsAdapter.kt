/*
 * Binds an avatar and a nickname per row. The nickname passes through highlight, which depends on
 * the keyword field.
 */
package unnamed

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.brariro.hoo.R
import com.brariro.hoo.model.chat.ChatUserBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Contact rows (avatar and nickname) of the contacts, new-friends and contact-search lists. The
 * search screen sets its keyword, which is highlighted in the nicknames.
 */
class ContactsAdapter(layoutResId: Int) : BaseQuickAdapter<ChatUserBean, BaseViewHolder>(layoutResId) {

    /**
     * Empty by default, which leaves every nickname unstyled.
     */
    private var keyword = ""

    /**
     * Applies to the rows bound from now on; the search screen calls it before handing over the
     * results.
     */
    fun setKeyword(keyword: String) {
        this.keyword = keyword
    }

    override fun convert(holder: BaseViewHolder, item: ChatUserBean) {
        // A null avatar loads nothing for this row.
        item.avatar?.let { avatar ->
            GlideImageEngine.getInstance().loadAvatarImage(context, avatar, holder.getView(R.id.item_contacts_avatar_iv))
        }
        holder.setText(R.id.item_contacts_name_tv, highlight(item.nickName))
    }

    /**
     * Colours every occurrence of the keyword, ignoring case; an empty keyword leaves the name plain.
     */
    private fun highlight(name: String): CharSequence {
        if (keyword.isEmpty()) return name
        val spannable = SpannableString(name)
        val color = ContextCompat.getColor(context, R.color.color_cd3301)
        // The ignoreCase search resumes at the end of each match, so matches never overlap. With
        // keyword "an", "Anna Banana" is coloured at 0–2, 6–8 and 8–10; with "aa", "aaa" is
        // coloured only at 0–2.
        var start = name.indexOf(keyword, 0, true)
        while (start >= 0) {
            spannable.setSpan(ForegroundColorSpan(color), start, start + keyword.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = name.indexOf(keyword, start + keyword.length, true)
        }
        return spannable
    }
}
