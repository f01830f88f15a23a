/*
 * Base activity that builds its file-encryption controller from the factory during onCreate, after
 * the superclass setup. The controller stays null until then and only this class can set it.
 */
package com.oplus.encrypt

import android.os.Bundle
import com.velvatra.common.base.BaseVMActivity
import com.velvatra.common.controller.FileEncryptController

abstract class EncryptActivity : BaseVMActivity() {

    companion object

    var fileEncryptController: FileEncryptController? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fileEncryptController = EncryptControllerFactory.createController(this)
    }
}
