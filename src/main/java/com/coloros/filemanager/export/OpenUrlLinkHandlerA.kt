/*
 * Adapts UserAgreementActivity.openUrl into a (String) -> Unit callback.
 */
package com.coloros.filemanager.export

class OpenUrlLinkHandlerA(private val activity: UserAgreementActivity) : (String) -> Unit {
    override operator fun invoke(url: String) {
        activity.openUrl(url)
    }
}
