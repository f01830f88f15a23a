/*
 * Holds retry rules pushed by a cloud config subscription and tells callers how many retries a
 * host gets, limited to the range 0 to 2.
 */
package com.heytap.okhttp.extension.retry

import com.heytap.nearx.tangramconfig.TangramConfigCtrl

class RetryLogic() {

    @Volatile
    private var hasInit = false

    private var list: List<RetryEntity>? = null

    fun setCloudConfigCtrl(cloudConfigCtrl: TangramConfigCtrl) {
        // Only the first call subscribes, and later calls with another controller are ignored.
        // hasInit is set inside the lock before subscribing.
        if (!hasInit) {
            synchronized(this) {
                if (hasInit) {
                    return
                }
                hasInit = true
            }
            cloudConfigCtrl.create(RetryUpdate::class.java)
                .urlOb
                .subscribe {
                    // Each emission replaces the whole list.
                    list = it
                }

        }

    }


    /**
     * The first entry whose retryUrl equals host decides the result. For example, "5" gives 2,
     * "-1" gives 0, and "abc" gives 1. When nothing matches, or no list has arrived yet, the
     * result is 0.
     */
    fun isRetry(host: String): Int {
        list?.forEach {
            if (it.retryUrl == host) {
                val tryCount = try {
                    it.retryCount.toInt()
                } catch (cce: Exception) {
                    1
                }
                return when {
                    tryCount < 0 -> 0
                    tryCount > 2 -> 2
                    else -> tryCount
                }
            }
        }
        return 0
    }

}
