package result

/**
 * The outcome of a server sync: the data, or the error that stopped it.
 */
sealed class ApiResult<out T> {
    class Success<out T>(val data: T) : ApiResult<T>()

    class Failure(val error: Throwable?) : ApiResult<Nothing>()

    inline fun doSuccess(block: T.() -> Unit) {
        if (this is Success) data.block()
    }

    inline fun doFailure(block: Failure.() -> Unit) {
        if (this is Failure) block()
    }
}
