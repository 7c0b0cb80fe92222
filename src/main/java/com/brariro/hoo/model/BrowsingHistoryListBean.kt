/*
 * Holds one browsing-history entry: video and tag identifiers, tags, cover URL, title, and
 * duration, freeTime and week values.
 */
package com.brariro.hoo.model

data class BrowsingHistoryListBean(
    val duration: Int,
    val freeTime: Int,
    val videoId: String,
    val tagId: String,
    val tags: String,
    val coverUrl: String,
    val week: Boolean,
    val titleName: String
)
