/*
 * Immutable statistics settings: an enable switch, an optional custom caller and a sample ratio.
 */
package statistics

data class HttpStatConfig(
    val enable: Boolean = true, // 默认true
    val statisticCaller: StatisticCaller? = null, // 自定义Caller
    val sampleRatio: Int = 1, // 抽样比
)
