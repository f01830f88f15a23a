/*
 * Implements AccountService by forwarding each call unchanged to the AccountHelper singleton.
 * Every instance therefore shares the same SDK setup and the same showAcPage flag. init maps to
 * AccountHelper.initSdk.
 */
package account

import android.content.Context

class AccountServiceImpl : AccountService {

    override fun isLogin(context: Context): Boolean {
        return AccountHelper.isLogin(context)
    }

    override fun getAuthToken(context: Context): String {
        return AccountHelper.getAuthToken(context)
    }

    override fun getSsoid(context: Context): String? {
        return AccountHelper.getSsoid(context)
    }

    override fun login(context: Context, showAcPage: Boolean, callback: (isLogin: Boolean) -> Unit) {
        // The showAcPage passed here overwrites the shared flag for all users of AccountHelper.
        return AccountHelper.login(context, showAcPage, callback)
    }

    override fun init(context: Context) {
        return AccountHelper.initSdk(context)
    }

    override fun getAccountCountry(context: Context): String? {
        return AccountHelper.getAccountCountry(context)
    }

    override fun getAccountName(context: Context): String? {
        return AccountHelper.getAccountName(context)
    }
}
