// Stand-in for the Easemob IM SDK (com.hyphenate.chat; the real one needs Android native
// libraries and the vendor's IM server): the conversations of the logged-in user, in memory
// (emptied on logout; nothing is stored, so there is nothing to load).
// sendMessage files the message under its conversation and tells the listeners it was
// delivered (there is no server or peer). receiveMessage is the stand-in's delivery hook: the
// way an incoming message (EMMessage.createTxtReceiveMessage) reaches this device; it is filed
// and the listeners' onMessageReceived is called. Listeners run on the calling thread.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final Map<String, EMConversation> mConversations = new LinkedHashMap<>();
    private final List<EMMessageListener> mListeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    /** Conversations live in memory only, so they are always loaded. */
    public void loadAllConversations() {
    }

    /** All conversations by id. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(mConversations);
    }

    /** The conversation with id, null when there is none. */
    public synchronized EMConversation getConversation(String id) {
        return mConversations.get(id);
    }

    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type,
                                                       boolean createIfNotExists) {
        EMConversation conversation = mConversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(id, type);
            mConversations.put(id, conversation);
        }
        return conversation;
    }

    /**
     * Removes the conversation; its messages go with it whatever deleteMessages says, as nothing
     * else holds them. Returns whether there was one.
     */
    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        return mConversations.remove(id) != null;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        mListeners.remove(listener);
    }

    public void sendMessage(EMMessage message) {
        file(message);
        List<EMMessage> messages = Collections.singletonList(message);
        for (EMMessageListener listener : mListeners) {
            listener.onMessageDelivered(messages);
        }
    }

    /** Stand-in only: delivers an incoming message to this device. */
    public void receiveMessage(EMMessage message) {
        file(message);
        List<EMMessage> messages = Collections.singletonList(message);
        for (EMMessageListener listener : mListeners) {
            listener.onMessageReceived(messages);
        }
    }

    synchronized void clear() {
        mConversations.clear();
    }

    private void file(EMMessage message) {
        getConversation(message.conversationId(), EMConversation.typeOf(message.getChatType()), true)
                .appendMessage(message);
    }
}
