/*
 * Groups a nullable TransFlow with its linked order numbers and TradeNo entries.
 */
package com.brariro.hoo.model.mine

data class TransFlowDetailsBean(
    val orderNumList: List<String>,       //关联单号orderNum列表
    val tradeNoList: List<TradeNo>,               //交易权益实体
    val transFlow: TransFlow?
)
