/*
 * A shared no-op callback that accepts any list and ignores it.
 */
package com.oplus.filemanager.category.remotedevice

internal object EmptyListConsumer : (List<*>) -> Unit {
    override fun invoke(it: List<*>) = Unit
}
