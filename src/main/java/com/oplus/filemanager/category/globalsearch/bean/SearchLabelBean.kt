package com.oplus.filemanager.category.globalsearch.bean

import app.base.BaseFileBean
import app.db.entity.FileLabelEntity

class SearchLabelBean(val labelEntity: FileLabelEntity) : BaseFileBean() {

    var resultItems: List<Any?> = mutableListOf()

    val children: List<Any?> = mutableListOf()

    var keyword: String? = null

    /**
     * A label counts as valid only while its entity is pinned.
     */
    val isLabelValid: Boolean
        get() = labelEntity.isPinned
}
