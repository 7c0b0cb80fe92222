/*
 * Tracks a one-based page number: nextPage increments it, reset restores 1, and isFirstPage checks
 * for 1.
 */
package com.brariro.hoo.model

/**
 * @description 分页请求参数
 */
data class PageInfo(
    /**
     * 当前页码
     */
    var page: Int = 1
) {
    fun nextPage() {
        page++
    }

    fun reset() {
        page = 1
    }

    val isFirstPage: Boolean get() = page == 1
}
