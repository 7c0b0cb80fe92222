/*
 * Describes one video entry; only coverUrl may be null.
 */
package com.brariro.hoo.model.home

data class Popular(
    val coverUrl: String?,
    val duration: Int,
    val freeTime: Int,
    val tagId: String,
    val tags: String,
    val videoId: String,
    val week: Boolean
)
