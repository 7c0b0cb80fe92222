/*
 * Holds withdrawal account ids, nicknames, a switch flag and the withdrawable balance; only
 * canWithdrawalAsset is non-null.
 */
package com.brariro.hoo.model.withdraw

data class WithDrawInfoBean(
        var  aliId: String?,
        var aliNickName: String?,
        var openId: String?,
        val canWithdrawalAsset: Double,
        var wxNickName: String ?,
        var alipaySwitch: Int?

)
