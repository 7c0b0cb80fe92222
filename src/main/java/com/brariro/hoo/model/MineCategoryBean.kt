/*
 * Holds an Int id, a String name and an Int iconRes value.
 */
package com.brariro.hoo.model

data class MineCategoryBean(
    val id: Int,
    val name: String,
    val iconRes: Int
)
