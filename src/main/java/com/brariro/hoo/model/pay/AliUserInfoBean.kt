/*
 * Immutable user-info holder; three fields are typed Any and need casting.
 */
package com.brariro.hoo.model.pay

data class AliUserInfoBean( val aliId:String,
                            val aliNickName:String, val canWithdrawalAsset:Any,
                            val openId:Any, val wxNickName:Any)
