/*
 * Common view of an answer's code and message, implemented by BaseResult.
 */
package com.brariro.hoo.base

/**
 * What every backend answer carries besides its data: the result code and its message.
 */
interface IBaseResponse<T> {
    val code: Int
    val msg: String
}
