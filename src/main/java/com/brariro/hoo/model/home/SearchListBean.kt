/*
 * Holds one search result as an immutable data class whose equals, hashCode and copy use all
 * twenty properties.
 */
package com.brariro.hoo.model.home

data class SearchListBean(
    val avatar: Any,
    val beneFiciaryNickName: Any,
    val beneficiaryId: Any,
    val briefIntroduction: String,
    val chargeOrNot: Any,
    val duration: Long,
    val freeTime: Any,
    val isflag: Any,
    val memberPrice: Any,
    val price: Any,
    val roofPlacement: Int,
    val tagId: String,
    val title: String,
    val transverseCoverImage: String?,
     val url: Any,
    val verticalCoverImage: Any,
    val videoAmount: Int,
    val videoColumn: Any,
    val videoId: String,
    val watchTime: Any
)
