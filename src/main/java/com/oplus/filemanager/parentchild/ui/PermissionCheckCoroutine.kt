/*
 * Works out the privacy flag on the calling dispatcher, then applies it to the side adapter on the
 * main thread.
 */
package com.oplus.filemanager.parentchild.ui

import com.velvatra.common.MyApplication
import app.compat2.PrivacyPasswordCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainParentFragment.permissionCheckCoroutine(it: Pair<Int, Long>) {
    // The flag is true only if both checks pass, and the second check runs only when the first
    // returns true.
    val isPrivacySet = PrivacyPasswordCompat.checkPrivacyPasswordSet(context) &&
            PrivacyPasswordCompat.isRecentlyDeletedPrivacyVerified(MyApplication.getContext())
    withContext(Dispatchers.Main) {
        applyCategoryLambda(it, isPrivacySet)
    }
}
