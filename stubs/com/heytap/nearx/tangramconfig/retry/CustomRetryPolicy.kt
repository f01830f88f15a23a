package com.heytap.nearx.tangramconfig.retry

/* Stand-in for the cloud-config SDK's retry policy: at most retryTimes further tries, waiting up to backoffSeconds between them. */
class CustomRetryPolicy(val retryTimes: Int, val backoffSeconds: Long)
