/*
 * Immutable record of one account entry: amount with before and after values, creation time,
 * integer codes and uid.
 */
package com.brariro.hoo.model

data class AccountDetailsBean(
    val afterVal: Double,
    val amount: Double,
    val beforeVal: Double,
    val byType: String,
    val createTime: Long,
    val id: Int,
    val inOut: Int,
    val saaetId: Long,
    val source: Int,
    val type: Int,
    val receiptStatus: Int,
    val uid: Int
)
