/*
 * Holds one order's details as an immutable data class; only cancelDescribe and areaFullName may
 * be null, and every other field is required.
 */
package com.brariro.hoo.model.order

data class OrderDetailsBean(
    val companyName: String,
    val createTime: Long,
    val describeOne: String,
    val describeThree: String,
    val describeTwo: String,
    val orderNum: String,
    val payStatus: Int,
    val picPath: String,
    val price: Double,
    val productName: String,
    val cancelDescribe: String?,
    val areaFullName: String?,
    val recordId: Long,
    val expireTime: Long,
    val type: Int
)
