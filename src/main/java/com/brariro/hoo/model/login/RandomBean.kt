/*
 * Wraps a single non-null random string in an immutable data class.
 */
package com.brariro.hoo.model.login

data class RandomBean(val random: String)
