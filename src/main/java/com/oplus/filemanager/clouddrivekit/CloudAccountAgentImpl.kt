/*
 * Gives the cloud sync SDK the current account. It reads the token, id, name and login state from
 * the injected AccountService and hands them to the callback synchronously.
 */
package com.oplus.filemanager.clouddrivekit

import android.content.Context
import cloud.melberio.AccountAgent2
import cloud.melberio.AccountCallback
import cloud.melberio.AccountInfo
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import com.heytap.cloudkit.libcommon.provider.LogoutDeleteDataResult
import account.AccountService

class CloudAccountAgentImpl(private val mContext: Context) : AccountAgent2 {

    companion object {
        private const val TAG = "CloudAccountAgentImpl"
    }


    override fun getSignInAccount(callback: AccountCallback) {
        val apAccHelper = Injector.injectFactory<AccountService>()
        val accountInfo = AccountInfo().apply {
            token = apAccHelper?.getAuthToken(mContext)
            userId = apAccHelper?.getSsoid(mContext)
            username = apAccHelper?.getAccountName(mContext)
            // If no AccountService is injected, the token, id and name stay null and isLogin falls
            // back to false.
            isLogin = apAccHelper?.isLogin(mContext) ?: false
            FileLogger.debugWithTag(TAG, "getSignInAccount $this")
        }
        // The callback runs on the caller's thread before getSignInAccount returns.
        callback.onAccountResult(accountInfo)
    }

    override fun logout(logoutDeleteData: Boolean): LogoutDeleteDataResult {
        return LogoutDeleteDataResult.newSuccessResult()
    }

    override fun refreshTokenWhenTokenExpire(callback: AccountCallback) {

    }
}
