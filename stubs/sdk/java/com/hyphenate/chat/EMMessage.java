// Stand-in for the Easemob IM SDK (com.hyphenate.chat; the real one needs Android native
// libraries and the vendor's IM server): one chat message, kept in memory.
// createTxtSendMessage makes a message from the logged-in user; createTxtReceiveMessage is the
// stand-in's own way to make one that arrives from someone else (hand it to
// EMChatManager.receiveMessage). A group or chat-room message is addressed to the group/room id
// (setChatType; for an incoming one also setTo).
package com.hyphenate.chat;

public class EMMessage {
    public enum ChatType {
        Chat,
        GroupChat,
        ChatRoom
    }

    private String mFrom;
    private String mTo;
    private ChatType mChatType = ChatType.Chat;
    private EMMessageBody mBody;
    private long mMsgTime = System.currentTimeMillis();
    private boolean mUnread;

    private EMMessage() {
    }

    /** A text message from the logged-in user to username (a user, group or room id). */
    public static EMMessage createTxtSendMessage(String content, String username) {
        EMMessage message = new EMMessage();
        message.mFrom = EMClient.getInstance().getCurrentUser();
        message.mTo = username;
        message.mBody = new EMTextMessageBody(content);
        return message;
    }

    /** Stand-in only: a text message from user from to the logged-in user, not yet read. */
    public static EMMessage createTxtReceiveMessage(String content, String from) {
        EMMessage message = new EMMessage();
        message.mFrom = from;
        message.mTo = EMClient.getInstance().getCurrentUser();
        message.mBody = new EMTextMessageBody(content);
        message.mUnread = true;
        return message;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getTo() {
        return mTo;
    }

    /** For group and room messages: the group/room id the message goes to. */
    public void setTo(String to) {
        mTo = to;
    }

    public ChatType getChatType() {
        return mChatType;
    }

    public void setChatType(ChatType chatType) {
        mChatType = chatType;
    }

    public EMMessageBody getBody() {
        return mBody;
    }

    /** When the message was made, in ms since the epoch. */
    public long getMsgTime() {
        return mMsgTime;
    }

    public boolean isUnread() {
        return mUnread;
    }

    public void setUnread(boolean unread) {
        mUnread = unread;
    }

    /** The conversation this message belongs to: the peer for a single chat, else the group/room. */
    String conversationId() {
        if (mChatType == ChatType.Chat) {
            String me = EMClient.getInstance().getCurrentUser();
            return mFrom != null && !mFrom.equals(me) ? mFrom : mTo;
        }
        return mTo;
    }

    @Override
    public String toString() {
        return "msg{from:" + mFrom + ", to:" + mTo + ", body:" + mBody + "}";
    }
}
