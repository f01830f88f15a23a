/*
 * Returns whether RemoteDeviceManager reports connection support, asked fresh on each call.
 */
package com.oplus.filemanager.category.remotedevice

import remotedevice.RemoteDeviceManager

object BooleanProvider : () -> Boolean {
    override fun invoke(): Boolean = RemoteDeviceManager.isSupportConnect()
}
