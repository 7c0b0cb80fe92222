// Stand-in for the Easemob IM SDK (com.hyphenate; the real one needs Android native libraries
// and the vendor's IM server): told by EMChatManager about messages. The stand-in calls
// onMessageReceived when a message is delivered to this device (EMChatManager.receiveMessage) and
// onMessageDelivered when one is sent (there is no server, so it counts as delivered at once);
// it has no command messages, read receipts, recalls or edits, so the other methods are not called.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);

    void onCmdMessageReceived(List<EMMessage> messages);

    void onMessageRead(List<EMMessage> messages);

    void onMessageDelivered(List<EMMessage> messages);

    void onMessageRecalled(List<EMMessage> messages);

    void onMessageChanged(EMMessage message, Object change);
}
