/*
 * Binds contact section items, where the header row shows the item's bean as text and each content
 * row treats the bean as a Team to show its avatar and name.
 */
package unnamed

import android.widget.ImageView
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brariro.hoo.R
import com.brariro.hoo.model.CustomSectionBean
import com.brariro.hoo.model.Team

class ContactsSectionAdapter(
    sectionHeadResId: Int,
    layoutResId: Int
) : BaseSectionQuickAdapter<CustomSectionBean, BaseViewHolder>(
    sectionHeadResId, layoutResId
) {
    override fun convert(holder: BaseViewHolder, item: CustomSectionBean) {
        // The cast throws ClassCastException if a content item's bean is not a Team.
        val team = item.bean as Team
        // With a null avatar no load is issued, so the avatar view is left as it was.
        team.avatar?.let { avatar ->
            GlideImageEngine.getInstance().loadAvatarImage(context, avatar, holder.getView<ImageView>(R.id.item_contacts_avatar_iv))
        }
        holder.setText(R.id.item_contacts_name_tv, team.teamName)
    }

    override fun convertHeader(helper: BaseViewHolder, item: CustomSectionBean) {
        // The header text is whatever the bean's toString() returns.
        helper.setText(R.id.header_contacts_team_section_tv, item.bean.toString())
    }
}
