/*
 * Pairs a list of chat users with a separate count, userNum.
 */
package com.brariro.hoo.model.chat

data class MyFriendBean(
    val friendList: List<ChatUserBean>,
    val userNum: Int
)
