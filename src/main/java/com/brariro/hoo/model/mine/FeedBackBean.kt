/*
 * Immutable feedback record pairing text content with an integer mimeType.
 */
package com.brariro.hoo.model.mine

data class FeedBackBean(
    val content: String,
    val mimeType: Int

)
