/*
 * Stand-in for the phone maker's system-card SDK (com.oplus.pantanal.seedling; no registry serves
 * it): the host's answer to a seedling intent.
 */
package com.oplus.pantanal.seedling.intent

interface IIntentResultCallBack {
    fun onIntentResult(action: String?, flag: Int, success: Boolean) {}

    fun onIntentResultCodeCallBack(action: String, flag: Int, resultCode: Int) {}
}
