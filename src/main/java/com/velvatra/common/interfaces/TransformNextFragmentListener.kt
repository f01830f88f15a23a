package com.velvatra.common.interfaces

/**
 * A host that opens the next page of a file operation (for example the target folder of a copy)
 * for the given request code; the chosen paths come back through its select-path result.
 */
interface TransformNextFragmentListener {
    fun transformToNextFragment(requestCode: Int, path: String? = null)
}
