/*
 * Carries a FileLabelEntity inside a BaseFileBean as the mutable label2 field.
 */
package com.oplus.labelmanager

import app.base.BaseFileBean
import app.db.entity.FileLabelEntity

class LabelItem(label: FileLabelEntity) : BaseFileBean() {
    var label2 : FileLabelEntity = label;
}
