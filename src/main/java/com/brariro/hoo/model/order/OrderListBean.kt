/*
 * Holds an order summary that nests OrderListItemBean entries; data class equality compares all
 * ten fields.
 */
package com.brariro.hoo.model.order

data class OrderListBean(
    val createTime: Long,
    val expireTime: Long,
    val list: List<OrderListItemBean>,
    val orderId: Int,
    val orderMoney: Double,
    val orderNum: String,
    val orderSimpleDescribe: String,
    val payStatus: Int,
    val payType: Int,
    val type: Int
)
