@file:JvmName("ObjectFactory")

package com.velvatra.common.utils

import android.content.ContentValues
import android.os.Bundle
import java.io.File

/**
 * Creates a file object with a parent path.
 */
fun newChildFile(parent: File, child: String): File {
    // There is no validation. Strings pass to File unchanged, and a relative child resolves
    // against parent.
    return File(parent, child)
}

/**
 * Creates a file object from a path.
 */
fun newFileFromPath(path: String): File {
    return File(path)
}

/**
 * Creates a Bundle.
 */
fun newBundle(): Bundle {
    return Bundle()
}

/**
 * Creates a ContentValues.
 */
fun newContentValues(): ContentValues {
    return ContentValues()
}
