/*
 * Immutable pair of Double profit amounts, member and non-member.
 */
package com.brariro.hoo.model.mine

data class RewardInfoBean(
    val memberProfit: Double,
    val nonMemberProfit: Double
)
