package com.brariro.hoo.base

/**
 * What every backend answer carries besides its data: the result code and its message.
 */
interface IBaseResponse<T> {
    fun code(): Int
    fun msg(): String
}
