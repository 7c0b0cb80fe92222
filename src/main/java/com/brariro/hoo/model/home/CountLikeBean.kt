/*
 * Wraps a single boolean status flag.
 */
package com.brariro.hoo.model.home

data class CountLikeBean(
    val status: Boolean
)
