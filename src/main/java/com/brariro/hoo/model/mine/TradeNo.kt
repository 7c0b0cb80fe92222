package com.brariro.hoo.model.mine

/**
 * @Description: 交易权益
 */
data class TradeNo(
    val tradeMoney: Double,
    val receiptStatus: Int,
    val orderType: Int?,
    val tradeNo: String
)
