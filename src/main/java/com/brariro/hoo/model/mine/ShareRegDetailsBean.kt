/*
 * Immutable user summary whose four fields are all non-null.
 */
package com.brariro.hoo.model.mine

data class ShareRegDetailsBean(
    val avatar: String,
    val userLevel: Int,
    val nickName: String,
    val userId: Int
)
