package com.brariro.hoo.model

import com.chad.library.adapter.base.entity.SectionEntity

class CustomSectionBean(private val header: Boolean, val bean: Any?) : SectionEntity {

    override val isHeader: Boolean
        get() = header

    /**
     * Keeps the item type inherited from SectionEntity unchanged.
     */
    override val itemType: Int
        get() = super.itemType
}
