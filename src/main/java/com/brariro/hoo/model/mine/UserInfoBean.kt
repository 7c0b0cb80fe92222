package com.brariro.hoo.model.mine

// 用户信息数据类
data class UserInfoBean(
    val areaId: Any,
    val areaName: Any,
    val avatar: String,
    val backgroundImage: String,
    val easemobPassWord: String,
    val easemobUserName: String,
    val hasPsd: Any,
    val memberTimeOut: String?,
    val nickName: String,
    val openId: String,
    val phoneNum: String,
    val psd: String,
    val random: Any,
    val smsCode: Any,
    val userId: String,
    val helpVideoStatus: String?,
    val memberProfit: Double,
    val nonMemberProfit: Double,
    val userLevel: Int
)
