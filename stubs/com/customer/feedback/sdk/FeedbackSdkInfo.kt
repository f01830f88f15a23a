/*
 * Stand-in for the vendor feedback SDK's version information.
 */
package com.customer.feedback.sdk

object FeedbackSdkInfo {
    /** The version of the feedback protocol this stand-in speaks. */
    @JvmStatic
    fun getSdkVersion(): Int = 1
}
