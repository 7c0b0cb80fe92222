/*
 * Empty static bodies for two EMMessageListener callbacks, each taking the listener as its first
 * argument.
 */
package unnamed;

import com.hyphenate.EMMessageListener;

import java.util.List;

public final class MessageListenerKt {
    public static void $default$onGroupMessageRead(EMMessageListener listener, List list) {}

    public static void $default$onReadAckForGroupMessageUpdated(EMMessageListener listener) {}
}
