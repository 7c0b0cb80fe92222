// Stand-in for the classic EaseUI kit (com.hyphenate.easeui, not served): the list of
// conversations, one row each: avatar, name (group/room name or user nick), the last message's
// summary, its time and the unread count. Rows are built in code, dark text on the list's own
// white background.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EaseConversationList extends ListView {
    private final List<EMConversation> mConversations = new ArrayList<>();
    private final ConversationAdapter mAdapter = new ConversationAdapter();

    public EaseConversationList(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        setAdapter(mAdapter);
    }

    /** Shows these conversations. */
    public void init(List<EMConversation> conversations) {
        mConversations.clear();
        mConversations.addAll(conversations);
        mAdapter.notifyDataSetChanged();
    }

    public EMConversation getItem(int position) {
        return mConversations.get(position);
    }

    private class ConversationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mConversations.size();
        }

        @Override
        public EMConversation getItem(int position) {
            return mConversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = convertView != null ? (Row) convertView.getTag() : new Row(parent.getContext());
            row.bind(mConversations.get(position));
            return row.root;
        }
    }

    private static class Row {
        final LinearLayout root;
        final ImageView avatar;
        final TextView name;
        final TextView message;
        final TextView time;
        final TextView unread;

        Row(Context context) {
            int pad = dp(context, 12);
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.HORIZONTAL);
            root.setGravity(Gravity.CENTER_VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            root.setTag(this);

            avatar = new ImageView(context);
            root.addView(avatar, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, pad, 0);
            name = line(context, 16, Color.BLACK);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            message = line(context, 14, Color.DKGRAY);
            texts.addView(name);
            texts.addView(message);
            root.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            LinearLayout side = new LinearLayout(context);
            side.setOrientation(LinearLayout.VERTICAL);
            side.setGravity(Gravity.END);
            time = line(context, 12, Color.GRAY);
            unread = line(context, 12, Color.WHITE);
            unread.setBackgroundColor(Color.RED);
            unread.setPadding(dp(context, 6), 0, dp(context, 6), 0);
            side.addView(time);
            side.addView(unread);
            root.addView(side);
        }

        void bind(EMConversation conversation) {
            String id = conversation.conversationId();
            Context context = root.getContext();
            if (conversation.getType() == EMConversation.EMConversationType.GroupChat) {
                EMGroup group = EMClient.getInstance().groupManager().getGroup(id);
                name.setText(group != null ? group.getGroupName() : id);
                EaseUserUtils.setUserAvatar(context, id, avatar);
            } else if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                EMChatRoom room = EMClient.getInstance().chatroomManager().getChatRoom(id);
                name.setText(room != null && !TextUtils.isEmpty(room.getName()) ? room.getName() : id);
                EaseUserUtils.setUserAvatar(context, id, avatar);
            } else {
                EaseUserUtils.setUserAvatar(context, id, avatar);
                EaseUserUtils.setUserNick(id, name);
            }
            EMMessage last = conversation.getLastMessage();
            if (last != null) {
                message.setText(EaseSmileUtils.getSmiledText(context, EaseCommonUtils.getMessageDigest(last, context)));
                time.setText(DateUtils.getTimestampString(new Date(last.getMsgTime())));
            } else {
                message.setText("");
                time.setText("");
            }
            int unreadCount = conversation.getUnreadMsgCount();
            unread.setText(String.valueOf(unreadCount));
            unread.setVisibility(unreadCount > 0 ? View.VISIBLE : View.INVISIBLE);
        }

        private static TextView line(Context context, int sp, int color) {
            TextView view = new TextView(context);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            view.setTextColor(color);
            view.setSingleLine();
            view.setEllipsize(TextUtils.TruncateAt.END);
            return view;
        }

        private static int dp(Context context, int dp) {
            return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
        }
    }
}
