/*
 * Holds one tag entry as an immutable data class whose properties are all non-null.
 */
package com.brariro.hoo.model.home

data class TabListBean(
    val elderLv: Any,
    val elderTagId: Any,
    val level: Any,
    val sortWeight: Double,
    val status: Any,
    val tagCategory: Int,
    val tagId: Long,
    val tagName: String,
    val uid: Any
)
