/*
 * Groups three lists of Popular entries with one nullable Topvideo.
 */
package com.brariro.hoo.model.home

data class FindAllContentBean(
    val boutiqueList: List<Popular>, // 精品
    val newesetList: List<Popular>, // 最新
    val popularList: List<Popular>, // 热门
    val topvideo: Topvideo?
)
