/*
 * Immutable result of preparing a payment, holding identifiers, codes, messages, a signature and a
 * nonce.
 */
package com.brariro.hoo.model.pay

/**
 * Generated equals and hashCode compare all fourteen fields; only orderNum is nullable, so every
 * other value must be supplied when constructing.
 */
data class OrderPrepareBean(  val appid:String,
                              val err_code:String,
                              val err_code_des:String,
                              val mch_id:String,
                              val nonce_str:String,
                              val prepay_id:String,
                              val result_code:String,
                              val return_code:String,
                              val return_msg:String,
                              val sign:String,
                              val timeMillis:Int,
                              val trade_type:String,
                              val aliResult:String,
                              val orderNum:String?)
