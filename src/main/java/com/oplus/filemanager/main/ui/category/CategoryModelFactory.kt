/*
 * Acts as a no-argument function that returns a new StorageLayoutCompatHelper on each invocation.
 */
package com.oplus.filemanager.main.ui.category

object CategoryModelFactory: () -> StorageLayoutCompatHelper {
    override fun invoke(): StorageLayoutCompatHelper {
        return StorageLayoutCompatHelper()
    }
}
