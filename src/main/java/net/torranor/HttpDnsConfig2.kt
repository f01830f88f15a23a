package net.torranor

import com.heytap.httpdns.env.ApiEnv
import java.util.Locale

/**
 * ClassName: HttpDnsConfig2
 *
 * Description: Holds the API environment and region for HTTPDNS requests.
 *
 */
class HttpDnsConfig2(
    val apiEnv: ApiEnv,
    val region: String
) {
    /**
     * Case-insensitive, so "cn" also matches; evaluated once at construction.
     */
    val isChinaRegion = region.uppercase(Locale.getDefault()) == "CN"
    val isReleaseEnv = apiEnv == ApiEnv.RELEASE
}
