package app.thread

/**
 * Sizes of a thread pool: core and maximum thread counts, and how many seconds an idle thread
 * above the core count is kept.
 */
data class PoolParams(
    val corePoolSize: Int,
    val maximumPoolSize: Int,
    val keepAliveTime: Long
)
