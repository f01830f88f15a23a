/*
 * Extension that is true only for the DEV and TEST API environments.
 */
package net.torranor

import com.heytap.httpdns.env.ApiEnv

fun ApiEnv.isDevOrTest(): Boolean = when (this) {
    ApiEnv.DEV, ApiEnv.TEST -> true
    else -> false
}
