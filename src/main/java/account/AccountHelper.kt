/*
 * Reads the signed-in account from the account SDK and exposes its ssoid, name, token, country and
 * login state. It also sets up the SDK and starts sign-in requests. The showAcPage flag is shared
 * state: login writes it, and the extension registered in initSdk reads it each time the SDK asks.
 * Whatever the most recent login call passed is therefore what the SDK sees.
 */
package account

import android.content.Context
import com.velvatra.common.utils.Logger
import com.heytap.usercenter.accountsdk.AcExtension
import com.heytap.usercenter.accountsdk.AccountAgent
import com.heytap.usercenter.accountsdk.AccountAgentClient
import com.heytap.usercenter.accountsdk.AccountSDKConfig
import com.heytap.usercenter.accountsdk.http.AccountNameTask
import com.heytap.usercenter.accountsdk.model.AccountEntity
import com.heytap.usercenter.accountsdk.model.SignInAccount

object AccountHelper {

    /**
     * Starts false and changes only in login. It is read back through the extension and
     * getShowAcPage.
     */
    private var showAcPage = false

    /**
     * Every account reader goes through this lookup, so each one yields null (or "" for the token)
     * when no entity is returned.
     */
    private fun getAccountEntity(context: Context): AccountEntity? {
        return AccountAgent.getAccountEntity(context, "")
    }

    fun getAccountCountry(context: Context): String? {
        return AccountAgent.reqAccountCountry(context)
    }

    fun getSsoid(context: Context): String? {
        return getAccountEntity(context)?.ssoid
    }

    fun getAccountName(context: Context): String? {
        return getAccountEntity(context)?.accountName
    }

    fun getAuthToken(context: Context): String {
        // The empty-string fallback keeps the return type non-null. Callers must test for
        // emptiness, not null, to detect a missing token.
        return getAccountEntity(context)?.authToken ?: ""
    }

    fun initSdk(context: Context) {
        Logger.d("AccountManager", "initSdk")
        val configBuilder = AccountSDKConfig.Builder()
            .context(context)
            .env(AccountSDKConfig.ENV.ENV_RELEASE) //设置环境
            .extension(object : AcExtension() {
                // Always reports the app as in the foreground, whatever its real state.
                override fun isForeground(): Boolean {
                    return true
                }

                override fun isShowAcPage(): Boolean {
                    // Read on demand rather than captured, so a later login call changes what this
                    // returns.
                    return AccountHelper.showAcPage
                }
            })
        AccountAgentClient.get().init(configBuilder.create())
    }

    fun isLogin(context: Context): Boolean {
        // A missing entity, a null token and an empty token all count as logged out.
        return !getAccountEntity(context)?.authToken.isNullOrEmpty()
    }

    fun login(context: Context, showAcPage: Boolean, callback: (isLogin: Boolean) -> Unit) {
        // Set before the request is sent, so the extension already returns the new value while
        // sign-in runs.
        this.showAcPage = showAcPage
        AccountAgent.reqSignInAccount(context, "", object : AccountNameTask.onReqAccountCallback<SignInAccount> {
            override fun onReqStart() {
                Logger.d("AccountManager", "login -> onReqStart")
            }

            override fun onReqFinish(signInAccount: SignInAccount?) {
                Logger.d("AccountManager", "onReqFinish -> account = $signInAccount")
                Logger.d("AccountManager", "login -> onReqFinish account login = ${signInAccount?.isLogin == true}")
                // A null account, or one whose isLogin is false, reports false. The callback runs
                // only from onReqFinish.
                callback.invoke(signInAccount?.isLogin == true)
            }

            override fun onReqLoading() {
                Logger.d("AccountManager", "login -> onReqLoading")
            }
        })
    }

    fun getShowAcPage(): Boolean {
        return showAcPage
    }

}
