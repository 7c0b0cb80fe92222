/*
 * Orders strings by their natural ordering, and throws if either side is null.
 */
package com.brariro.hoo.utils.sharepreference

import java.util.Comparator

/**
 * 集合排序比较规则
 */
class ComparatorImpl: Comparator<String> {
    override fun compare(lhs: String?, rhs: String?): Int {
        return lhs!!.compareTo(rhs!!)
    }
}
