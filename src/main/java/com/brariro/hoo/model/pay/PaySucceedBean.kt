/*
 * Immutable holder of three non-null strings: title, decribe and receiptPic.
 */
package com.brariro.hoo.model.pay

data class PaySucceedBean(
    val decribe:String,
    val receiptPic:String,
    val title:String)
