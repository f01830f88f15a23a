/*
 * Adapts one runtime permission to this package's result contract. An already granted permission
 * gives a synchronous true. Otherwise the standard multiple-permissions request intent is built,
 * and its grant results are read back as one Boolean.
 */
package app.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.core.content.ContextCompat

class RequestPermissionContract : ActivityResultContract<String, Boolean>() {

    override fun createIntent(context: Context, input: String): Intent {
        return createPermissionIntent(context, input)
    }

    override fun getSynchronousResult(
        context: Context,
        input: String
    ): SynchronousResult<Boolean>? {
        return checkPermission(context, input)
    }

    fun createPermissionIntent(context: Context, input: String): Intent {
        return Intent(RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS)
            .putExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS, arrayOf(input))
    }

    fun checkPermission(
        context: Context,
        input: String
    ): SynchronousResult<Boolean>? {
        // Null, not false, when not granted: it means there is no synchronous answer.
        if (ContextCompat.checkSelfPermission(context, input) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            return SynchronousResult(true)
        }
        return null
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        // A non-OK result code, a missing intent or a missing grant array all give false. With one
        // permission requested, any() reduces to that single grant.
        if (intent == null || resultCode != Activity.RESULT_OK) return false

        val grantResults = intent.getIntArrayExtra(
            "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS"
        )
        return grantResults?.any { it == PackageManager.PERMISSION_GRANTED } ?: false
    }
}
