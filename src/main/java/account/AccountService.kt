package account

import android.content.Context

/**
 * The signed-in account as the start and the cloud features see it. AccountServiceImpl answers
 * through the account SDK; Koin hands it out (AutoDIForHeytapAccount).
 */
interface AccountService {
    fun init(context: Context)

    fun isLogin(context: Context): Boolean

    fun getAuthToken(context: Context): String

    fun getSsoid(context: Context): String?

    fun login(context: Context, showAcPage: Boolean, callback: (isLogin: Boolean) -> Unit)

    fun getAccountCountry(context: Context): String?

    fun getAccountName(context: Context): String?
}
