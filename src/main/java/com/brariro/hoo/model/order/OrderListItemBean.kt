/*
 * Holds one order-list entry; every field is nullable, so callers must handle missing values.
 */
package com.brariro.hoo.model.order

data class OrderListItemBean(
    val companyName: String?,
    val describeOne: String?,
    val describeThree: String?,
    val describeTwo: String?,
    val picPath: String?,
    val price: Double?,
    val productName: String?,
    val areaFullName: String?,
    val recordId: Long?,
)
