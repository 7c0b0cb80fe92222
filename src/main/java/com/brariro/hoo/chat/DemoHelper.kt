/*
 * Process-wide singleton that starts the IM SDK and turns each batch of incoming chat messages
 * into a "refresh_chat" EventBus event. init must run before the SDK's chat manager is used, and
 * initHandler sets the looper the events are posted on; until it runs, messages arrive but no
 * event is sent. removeRegisterReceiver undoes both, and the listener is kept in one field so the
 * same instance that was added can be removed.
 */
package com.brariro.hoo.chat

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMOptions
import com.hyphenate.easeui.EaseUI
import org.greenrobot.eventbus.EventBus
import unnamed.MessageEvent

/**
 * IM bootstrap. MainActivity calls init and initHandler in onCreate and removeRegisterReceiver in
 * onDestroy.
 */
class DemoHelper private constructor() {

    /**
     * Replaced on each initHandler call; only the latest looper receives events.
     */
    private var handler: Handler? = null

    /**
     * Receives every incoming message while MainActivity lives and asks it, through the
     * "refresh_chat" event, to refresh the conversation list. The IM SDK calls back on its own
     * thread, so the event is posted on the handler's looper.
     */
    private val messageReceiver: EMMessageListener = object : EMMessageListener {
        override fun onMessageReceived(messages: List<EMMessage>) {
            handler?.post { EventBus.getDefault().post(MessageEvent("refresh_chat", null)) }
        }
        override fun onCmdMessageReceived(messages: List<EMMessage>) {}
        override fun onMessageRead(messages: List<EMMessage>) {}
        override fun onMessageDelivered(messages: List<EMMessage>) {}
        override fun onMessageRecalled(messages: List<EMMessage>) {}
        override fun onMessageChanged(message: EMMessage, change: Any) {}
    }

    /**
     * Initialises the IM SDK with EaseUI (which also initialises EMClient) and registers the
     * message receiver.
     */
    fun init(context: Context) {
        EaseUI.getInstance().init(context.applicationContext, EMOptions())
        EMClient.getInstance().chatManager().addMessageListener(messageReceiver)
    }

    fun initHandler(looper: Looper) {
        handler = Handler(looper)
    }

    fun removeRegisterReceiver() {
        EMClient.getInstance().chatManager().removeMessageListener(messageReceiver)
        // Drops refresh events still queued, so none reaches the bus after the screen is gone.
        handler?.removeCallbacksAndMessages(null)
    }

    companion object {
        /**
         * Created eagerly when the companion loads; the private constructor keeps it the only
         * instance.
         */
        private val instance = DemoHelper()

        @JvmStatic
        fun getInstance(): DemoHelper = instance
    }
}
