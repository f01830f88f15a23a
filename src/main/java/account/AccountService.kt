package account

import android.content.Context

/** The account service as the start uses it. */
interface AccountService {
    fun init(context: Context)
}
