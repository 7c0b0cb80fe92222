package com.brariro.hoo.model.watch

// 视频播放权限

data class AuthTicketBean(
    val roleTicket: List<VideoAuthBean>,
    val uid: Int,
    val videoTicket: List<VideoAuthBean>
)
