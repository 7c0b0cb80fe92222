/*
 * Immutable team record where avatar is the only field allowed to be null.
 */
package com.brariro.hoo.model

data class Team(
    val avatar: String?,
    val huanxinGroupId: Long,
    val teamId: Int,
    val teamName: String
)
