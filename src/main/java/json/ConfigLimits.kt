package json

/**
 * The bounds AppGlobalCloudConfig holds an app's cloud-controlled upload settings to (times in ms).
 * No file gives them: these are the plainest the callers imply. An upload needs at least one
 * event, no interval is longer than a day (the app's daily reports), and AppConfigEntity's
 * defaults lie inside every range.
 */
object ConfigLimits {
    private const val DAY_MS = 24 * 60 * 60 * 1000L

    const val uploadIntervalCountMin = 1
    const val uploadIntervalCountMax = 1000
    const val uploadIntervalTimeMin = 10_000L
    const val uploadIntervalTimeMax = DAY_MS
    const val hashTimeMin = 0L
    const val hashTimeMax = DAY_MS
    const val hashUploadIntervalCountMin = 0
    const val hashUploadIntervalCountMax = 1000
    const val balanceIntervalTimeMin = 0L
    const val balanceIntervalTimeMax = DAY_MS
    const val balanceFlushIntervalTimeMin = 0L
    const val balanceFlushIntervalTimeMax = DAY_MS
}
