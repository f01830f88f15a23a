/*
 * Callback that hands a possibly null file bean to the fragment's adapter, if one exists.
 */
package com.oplus.filemanager.category.audiovideo.ui

import app.base.BaseFileBean

internal class ActionForwarder(private val fragment: CategoryAudioFragment) : (BaseFileBean?) -> Unit {

    override fun invoke(bean: BaseFileBean?) {
        fragment.adapter?.apply { setBean(bean) }
    }
}
