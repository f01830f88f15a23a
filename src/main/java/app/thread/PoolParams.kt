package app.thread

/** Sizes of a thread pool: core and maximum thread counts, and idle keep-alive in seconds. */
data class PoolParams(
    val corePoolSize: Int,
    val maximumPoolSize: Int,
    val keepAliveTime: Long
)
