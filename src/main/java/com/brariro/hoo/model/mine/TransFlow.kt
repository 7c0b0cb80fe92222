/*
 * Holds one transaction flow record as immutable values: the balance before and after, the amount
 * and order identifiers, with orderGroup and rankNum left as untyped Any.
 */
package com.brariro.hoo.model.mine

data class TransFlow(
    val afterVal: Double,
    val amount: Double,
    val beforeVal: Double,
    val byType: String,
    val createTime: Long,
    val id: Int,
    val inOut: Int,
    val orderGroup: Any,
    val orderNum: String,
    val rankNum: Any,
    val receiptStatus: Int,
    val saaetId: Long,
    val source: Int,
    val type: Int,
    val uid: Int,
    val rewardDescribe: String?,
    val orderType: Int?,
    val remarks: String?
)
