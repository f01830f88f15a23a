package batch

/**
 * Splits a list into batches small enough for one SQL statement (SQLite binds at most 999
 * variables), so that lookups and writes "IN (...)" run batch by batch.
 */
object BatchUtils {
    private const val BATCH_SIZE = 999

    class Batch<T>(val items: List<T>)

    @JvmStatic
    fun <T> split(list: List<T>): List<Batch<T>> = list.chunked(BATCH_SIZE).map { Batch(it) }
}
