/*
 * Uses the caller's intent unchanged as the launch intent and wraps the returned code and data
 * intent into an ActivityResult, on the androidx contract base.
 */
package app.contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract

class StartActivityForResultContract : ActivityResultContract<Intent, ActivityResult>() {

    companion object{

    }

    override fun createIntent(context: Context, input: Intent): Intent {
        return createIntentFromIntent(context, input)
    }

    fun createIntentFromIntent(context: Context, input: Intent): Intent {
        return input
    }

    override fun parseResult(resultCode: Int, intent: Intent?) =
        ActivityResult(resultCode, intent)
}
