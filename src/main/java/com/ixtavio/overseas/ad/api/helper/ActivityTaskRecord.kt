package com.ixtavio.overseas.ad.api.helper

import android.app.Activity
import java.lang.ref.WeakReference

data class ActivityTaskRecord(
        val className: String,
        val ref: WeakReference<Activity>
) {

    // Records are equal by class name only, so a fresh reference can match a stacked one.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ActivityTaskRecord
        return className == other.className
    }

    /**
     * Hashing only className keeps hashCode consistent with equals, so records that compare equal
     * always hash alike.
     */
    override fun hashCode(): Int = className.hashCode()
}
