package com.brariro.hoo.chat.ui

import com.hyphenate.easeui.ui.EaseChatFragment

/**
 * Message list and input of one chat. ChatActivity hands it its own extras as arguments
 * ("userId" = the peer or group id, "chatType" 1 single / 2 group / 3 chat room, "nickName"),
 * which EaseChatFragment reads itself; back presses go to EaseChatFragment.onBackPressed().
 */
class ChatFragment : EaseChatFragment()
