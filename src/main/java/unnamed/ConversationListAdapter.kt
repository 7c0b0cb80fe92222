/*
 * Binds each EMConversation row of a BaseQuickAdapter list: the conversation id as the default
 * title, an unread badge, and for non-empty conversations the last message's digest and time plus
 * a title and avatar chosen by conversation type. Group and chat-room rows look up their names
 * through the EMClient managers, while single chats hand avatar and nickname to EaseUserUtils.
 * refresh() only triggers a full rebind of the shown rows.
 */
package unnamed

import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.easeui.utils.EaseCommonUtils
import com.hyphenate.easeui.utils.EaseSmileUtils
import com.hyphenate.easeui.utils.EaseUserUtils
import com.hyphenate.util.DateUtils
import com.brariro.hoo.R
import com.brariro.hoo.utils.LogUtils

import java.util.Date

class ConversationListAdapter(layoutResId: Int) : BaseQuickAdapter<EMConversation, BaseViewHolder>(layoutResId) {


    /**
     * The title is first set to the raw id, so it stays the id when a later lookup fails or the
     * conversation has no messages.
     */
    override fun convert(holder: BaseViewHolder, conversation: EMConversation) {
        holder.setText(R.id.item_chat_conversation_list_name_tv, conversation.conversationId())
        var username = conversation.conversationId()
        val conversationIcon = holder.getView<ImageView>(R.id.item_chat_conversation_list_avatar_iv)
        val userName = holder.getView<TextView>(R.id.item_chat_conversation_list_name_tv)
        LogUtils.e(username)
        if (conversation.unreadMsgCount > 0) {
            holder.setText(
                R.id.item_chat_conversation_list_msg_number_tv,
                conversation.unreadMsgCount.toString() + ""
            )
        }
        // The badge text is only written when the count is positive, but this line hides the badge
        // whenever the count is 0, so a stale number never shows.
        holder.setVisible(
            R.id.item_chat_conversation_list_msg_number_tv,
            conversation.unreadMsgCount > 0
        )
        // Rows with no messages skip the content, time, avatar and name steps.
        if (conversation.allMsgCount != 0) {
            var lastMessage = conversation.lastMessage
            // The digest is passed through EaseSmileUtils so emoji codes in the preview are shown
            // as smiley images.
            holder.setText(
                R.id.item_chat_conversation_list_content_tv,
                EaseSmileUtils.getSmiledText(
                    context,
                    EaseCommonUtils.getMessageDigest(lastMessage, context)
                )
            )
            holder.setText(
                R.id.item_chat_conversation_list_time_tv, DateUtils.getTimestampString(
                    Date(lastMessage.msgTime)
                )
            )
            if (conversation.type == EMConversation.EMConversationType.GroupChat) {
                conversationIcon.setImageResource(R.mipmap.icon_chat_group_avatar)
                var group = EMClient.getInstance().groupManager().getGroup(username)
                // The group title falls back to the id when the group manager has no local record
                // for it.
                userName.text = if (group != null) group.groupName else username
            } else if (conversation.type == EMConversation.EMConversationType.ChatRoom) {
                conversationIcon.setImageResource(R.mipmap.icon_chat_group_avatar)
                val room = EMClient.getInstance().chatroomManager().getChatRoom(username)
                //群聊时，显示群名称，如果群名称为空，显示群id
                username = if (room != null && !TextUtils.isEmpty(room.name)) room.name else username
                userName.text = username
            } else {
                // Single chats treat the conversation id as the peer user id for avatar and
                // nickname.
                EaseUserUtils.setUserAvatar(context, username, conversationIcon)
                EaseUserUtils.setUserNick(username, userName)
            }
        }
    }

    /**
     * Rebinds every row, even when only one conversation changed.
     */
    fun refresh() {
        this.notifyDataSetChanged()
    }
}
