/*
 * Forwards each link string to UserAgreementActivity.handlePolicyLink as a (String) -> Unit
 * callback.
 */
package com.coloros.filemanager.export

class PolicyLinkHandler(private val activity: UserAgreementActivity) : (String) -> Unit {
    override operator fun invoke(link: String) {
        activity.handlePolicyLink(link)
    }
}
