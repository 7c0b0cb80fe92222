/*
 * Immutable account figures as non-null Doubles and an Int; unsettledAmountAsset and the three
 * text fields are the only nullable values, so readers must handle null.
 */
package com.brariro.hoo.model.mine

data class AccountBean(
    val canWithdrawalAsset: Double,
    val haveWithdrawalAsset: Double,
    val power: Int,
    val totalAsset: Double,
    val unsettledAmountAsset: Double?,

    val describe: String?,

    val unCloseAccountTip: String?,

    val unCloseAccountTipDetail: String?

)
