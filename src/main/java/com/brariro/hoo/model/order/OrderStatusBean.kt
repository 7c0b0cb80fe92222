/*
 * Immutable order-status record; only hxTeamId and teamName may be null.
 */
package com.brariro.hoo.model.order

data class OrderStatusBean(
    val orderNum: String,
    val orderType: Int,
    val recordId: Long,
    val status: Int,
    val ticket: String,
    val hxTeamId: String?,
    val teamName: String?
)
