/*
 * Immutable holder of app and account identifiers; avatar, nickName, openId and uid are typed Any,
 * so callers must cast them.
 */
package com.brariro.hoo.model.login

data class WechatAppDetailsBean(
    val aliAppId: String,
    val avatar: Any,
    val nickName: Any,
    val openId: Any,
    val uid: Any,
    val wxAppId: String,
    val wxMchId: String,
    val wxSecret: String
)
