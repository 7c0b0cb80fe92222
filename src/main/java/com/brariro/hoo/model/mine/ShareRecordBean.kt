/*
 * Immutable share-link statistics as Int counts; only coverUrl may be null.
 */
package com.brariro.hoo.model.mine

data class ShareRecordBean(
    val buyCount: Int,
    val coverUrl: String?,

    val lnkId: String,

    val regCount: Int,
    val viewCount: Int,
    val viewUserCount: Int

)
