// Stand-in for the classic EaseUI kit (com.hyphenate.easeui, not served): the chat screen with
// one user, group or chat room. Arguments: "userId" (the peer, group or room id) and "chatType"
// (1 one-to-one, 2 group, 3 chat room; anything else counts as 1). Built in code: the
// conversation's messages (own ones on the right) above a text input and a send button. Sending
// puts a text message into the conversation through EMClient's chat manager; messages arriving
// for this conversation while the screen is resumed show at once and count as read.
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;

import java.util.List;

public class EaseChatFragment extends Fragment {
    private static final int CHATTYPE_GROUP = 2;
    private static final int CHATTYPE_CHATROOM = 3;

    protected String toChatUsername;
    protected int chatType;

    private ListView mMessageListView;
    private EditText mInput;
    private MessageAdapter mAdapter;

    private final EMMessageListener mMessageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            refreshMessages();
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            toChatUsername = args.getString("userId");
            chatType = args.getInt("chatType", 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        mAdapter = new MessageAdapter(context);
        mMessageListView = new ListView(context);
        mMessageListView.setAdapter(mAdapter);
        mMessageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mMessageListView.setStackFromBottom(true);
        root.addView(mMessageListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout inputBar = new LinearLayout(context);
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        inputBar.setGravity(Gravity.CENTER_VERTICAL);
        mInput = new EditText(context);
        inputBar.addView(mInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mInput.getText().toString();
                if (!text.trim().isEmpty()) {
                    sendTextMessage(text);
                    mInput.setText("");
                }
            }
        });
        inputBar.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // No chat room is joined on opening, as the conversation is simply created on the first
        // refresh; the kit's fragment joins the room through the chat-room manager when chatType
        // is 3.
        EMClient.getInstance().chatManager().addMessageListener(mMessageListener);
        refreshMessages();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(mMessageListener);
    }

    /** Leaves the chat: closes the hosting activity. */
    public void onBackPressed() {
        // This only finishes the activity, whereas the kit's version first closes an open input
        // menu and, for a chat room (type 3), also leaves the room.
        requireActivity().finish();
    }

    /** Sends content as a text message to this chat's peer, group or room. */
    protected void sendTextMessage(String content) {
        EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
        if (chatType == CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == CHATTYPE_CHATROOM) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        refreshMessages();
    }

    private EMConversation.EMConversationType conversationType() {
        if (chatType == CHATTYPE_GROUP) {
            return EMConversation.EMConversationType.GroupChat;
        } else if (chatType == CHATTYPE_CHATROOM) {
            return EMConversation.EMConversationType.ChatRoom;
        }
        return EMConversation.EMConversationType.Chat;
    }

    private void refreshMessages() {
        if (mAdapter == null) {
            return;
        }
        EMConversation conversation = EMClient.getInstance().chatManager()
                .getConversation(toChatUsername, conversationType(), true);
        conversation.markAllMessagesAsRead();
        mAdapter.clear();
        mAdapter.addAll(conversation.getAllMessages());
    }

    private static class MessageAdapter extends ArrayAdapter<EMMessage> {
        MessageAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView != null ? (TextView) convertView : new TextView(getContext());
            int pad = (int) (8 * getContext().getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            EMMessage message = getItem(position);
            String me = EMClient.getInstance().getCurrentUser();
            boolean mine = TextUtils.equals(me, message.getFrom());
            view.setGravity(mine ? Gravity.END : Gravity.START);
            String text = EaseCommonUtils.getMessageDigest(message, getContext());
            view.setText(mine || message.getChatType() == EMMessage.ChatType.Chat
                    ? text : message.getFrom() + ": " + text);
            return view;
        }
    }
}
