/*
 * Stand-in for the vendor feedback SDK's server addresses, as the feedback page reports them.
 */
package com.customer.feedback.sdk.config

object ServerConfig {
    @JvmStatic
    var serverUrl: String? = null
        private set

    @JvmStatic
    var restUrl: String? = null
        private set

    @JvmStatic
    fun setServerUrls(serverUrl: String?, restUrl: String?) {
        this.serverUrl = serverUrl
        this.restUrl = restUrl
    }
}
