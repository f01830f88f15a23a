/*
 * Builds the service intent and the provider URI, choosing one of two fixed targets depending on
 * whether the device runs API 33 or later.
 */
package app.evsatix

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import com.velvatra.common.utils.AndroidVersionChecks

object EvsaTixIntents {
    fun buildServiceIntent(): Intent {
        return Intent().apply {
            component = if (AndroidVersionChecks.isAtLeastApi33Sdk()) {
                ComponentName(
                    "com.oplus.exsystemservice",
                    "com.oplus.exsystemservice.evsatix.service.EvsaTixService"
                )
            } else {
                ComponentName(
                    "com.oplus.safecenter",
                    "com.oplus.safecenter.evsatix.service.EvsaTixService"
                )
            }
        }
    }

    fun buildProviderUri(): Uri {
        val authority = if (AndroidVersionChecks.isAtLeastApi33Sdk()) {
            "com.oplus.provider.evsatix"
        } else {
            "com.color.provider.evsatix"
        }
        return Uri.withAppendedPath(
            Uri.parse("content://$authority"),
            "evsatix"
        )
    }
}
