package com.brariro.hoo.model

import unnamed.c11

class CustomSectionBean(private val header: Boolean, val bean: Any?) : c11 {

    override fun isHeader(): Boolean {
        return header
    }

    /**
     * Keeps the item type inherited from c11 unchanged.
     */
    override val itemType: Int
        get() = super.itemType
}
