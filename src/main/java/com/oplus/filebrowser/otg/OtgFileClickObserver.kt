/*
 * Hands each observed file bean, null included, to the fragment's adapter when one exists.
 */
package com.oplus.filebrowser.otg

import app.base.BaseFileBean

internal class OtgFileClickObserver(
    private val fragment: OtgFileFragment
) : Function1<BaseFileBean?, Unit> {

    override fun invoke(fileBean: BaseFileBean?) {
        fragment.getAdapterOf()?.setBean(fileBean)
    }
}
