/*
 * Wraps a label entity as a search result, holding the matched label mappings, child mappings and
 * the search keyword.
 */
package com.oplus.filemanager.category.globalsearch.bean

import app.base.BaseFileBean
import app.db.entity.FileLabelEntity
import app.db.entity.FileLabelMappingEntity

class SearchLabelBean(val labelEntity: FileLabelEntity) : BaseFileBean() {

    var resultItems: List<FileLabelMappingEntity> = mutableListOf()

    val children: MutableList<FileLabelMappingEntity> = mutableListOf()

    var keyword: String? = null

    /**
     * Reports the label entity's pinned flag.
     */
    val isLabelValid: Boolean
        get() = labelEntity.isPinned
}
