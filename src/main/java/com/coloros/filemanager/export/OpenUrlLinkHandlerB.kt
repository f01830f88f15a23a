/*
 * Forwards each URL string to UserAgreementActivity.openUrl as a (String) -> Unit value.
 */
package com.coloros.filemanager.export

class OpenUrlLinkHandlerB(private val activity: UserAgreementActivity) : (String) -> Unit {
    override operator fun invoke(url: String) {
        activity.openUrl(url)
    }
}
