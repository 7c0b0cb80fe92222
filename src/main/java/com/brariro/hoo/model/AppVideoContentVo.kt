/*
 * Immutable value holding one video's display and pricing data: title, URL and cover images,
 * duration, price, member price, free time and flags. Its nullable fields may be absent.
 */
package com.brariro.hoo.model

data class AppVideoContentVo(
    val beneficiaryId: Int?,
    val briefIntroduction: String,
    val avatar: String?,
    val isflag: Boolean,
    val chargeOrNot: Int,
    val duration: Long,
    val freeTime: Int,
    val videoId: Long,
    val price: Double,
    val memberPrice: Double,
    val roofPlacement: Int,
    val title: String,
    val transverseCoverImage: String?,
    val url: String,
    val verticalCoverImage: String,
    val beneFiciaryNickName: String?,
    val videoColumn:String?,
    val videoAmount:Int
)
