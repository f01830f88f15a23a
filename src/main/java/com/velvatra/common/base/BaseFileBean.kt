/*
 * A mutable file record holding location, metadata, selection and list-wrapper fields, plus a
 * suspend existence check. Subclasses may override the display fields and the local type test.
 * isSpecialFile reads through isSpecialLocalType, so one override changes both. checkExist runs
 * the lookup off the caller's thread under a one-second limit.
 */
package com.velvatra.common.base

import android.net.Uri
import com.velvatra.common.fileutils.JavaFileHelper
import com.velvatra.common.utils.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

open class BaseFileBean {
    var localFileUri: Uri? = null
    var data: String? = null
    open var displayName: String? = null
    open var size: Long = 0
    open var dateModified: Long = 0
    var mimeType: String? = null
    open var localType: Int = TYPE_NORMAL
    var fileWrapperLabel: Int? = null
    var fileWrapperViewType: Int? = null
    var fileWrapperTypeNum: Int? = null
    var hasLabel: Boolean = false
    var selected: Boolean = false
    var timestamp: Long = 0
    var isHidden: Boolean = false
    var extra: String? = null
    var extraInfo: String? = null

    var originPackage: String? = null

    var weight = 0L

    open val extraCount: Int
        get() = 0

    /**
     * Only TYPE_APP_FOLDER counts as special here; TYPE_NORMAL, the default, does not.
     */
    open fun isSpecialLocalType(): Boolean {
        return localType == TYPE_APP_FOLDER
    }

    suspend fun checkExist(): Boolean {
        return try {
            // A lookup taking over 1000 ms is cancelled, and the timeout is caught and returned as
            // false, so callers can't tell a slow check from a missing file.
            withTimeout(1000) {
                withContext(Dispatchers.IO) {
                    JavaFileHelper.fileExists(this@BaseFileBean)
                }
            }
        } catch (e: TimeoutCancellationException) {
            Logger.d("BaseFileBean", "checkExist timeout")
            false
        }
    }

    /**
     * selected, timestamp, isHidden, extra, extraInfo and weight are left out of this text.
     */
    override fun toString(): String {
        return "BaseFileBean(mLocalFileUri=$localFileUri, mData=$data," +
                " mDisplayName=$displayName, mSize=$size," +
                " mDateModified=$dateModified, mMimeType=$mimeType," +
                " mLocalType=$localType, mFileWrapperLabel=$fileWrapperLabel," +
                " mFileWrapperViewType=$fileWrapperViewType, " +
                "mFileWrapperTypeNum=$fileWrapperTypeNum, mHasLabel=$hasLabel, " +
                "originPackage=$originPackage)"
    }

    companion object {
        const val TYPE_NORMAL = 1
        const val TYPE_APP_FOLDER = 2
    }

    /**
     * This is computed on every read, so it follows the current localType.
     */
    val isSpecialFile: Boolean
        get() = isSpecialLocalType()
}
