/*
 * Holds one video entry's fields; isflag is the only var, so it can change after construction,
 * while avatar and beneFiciaryNickName may be null.
 */
package com.brariro.hoo.model.home

data class Topvideo(
    val avatar: String?,
    val coverUrl: String,
    val duration: Int,
    val freeTime: Int,
    var isflag:Boolean ,
    val tagId: String,
    val tags: String,
    val videoId: String,
    val beneFiciaryNickName:String?
)
