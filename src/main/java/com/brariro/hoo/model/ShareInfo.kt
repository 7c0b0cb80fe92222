/*
 * Immutable data class bundling the text, image URL and link strings used for sharing, all
 * non-null.
 */
package com.brariro.hoo.model

data class ShareInfo(
    val description: String,
    val friendText: String,
    val id: String,
    val isFirst: String,
    val picUrl: String,
    val shareUrl: String,
    val tittle: String,
    val wechatMoments: String,
    val appShareText: String// 分享内容
)
