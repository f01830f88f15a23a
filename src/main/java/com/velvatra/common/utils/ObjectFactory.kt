package com.velvatra.common.utils

import android.content.ContentValues
import android.os.Bundle
import java.io.File

object ObjectFactory {
    /**
     * Creates a file object with a parent path.
     */
    @JvmStatic
    fun newChildFile(parent: File, child: String): File {
        // There is no validation. Strings pass to File unchanged, and a relative child resolves
        // against parent.
        return File(parent, child)
    }

    /**
     * Creates a file object from a path.
     */
    @JvmStatic
    fun newFileFromPath(path: String): File {
        return File(path)
    }

    /**
     * Creates a Bundle.
     */
    @JvmStatic
    fun newBundle(): Bundle {
        return Bundle()
    }

    /**
     * Creates a ContentValues.
     */
    @JvmStatic
    fun newContentValues(): ContentValues {
        return ContentValues()
    }
}
