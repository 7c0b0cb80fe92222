/*
 * Bundles one AppVideoContentVo with a list of Popular items.
 */
package com.brariro.hoo.model

import com.brariro.hoo.model.home.Popular

data class PlayInfo(
    val appVideoContentVo: AppVideoContentVo,
    val popularList: List<Popular>
)
