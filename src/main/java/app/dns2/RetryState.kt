/*
 * Holds a mutable retry count and a suspended flag. get and set act on the flag, and getTimes and
 * setTimes act on the count.
 */
package app.dns2

class RetryState(
    var retryCount: Int,
    var suspended: Boolean = false
) {
    fun get(): Boolean = suspended
    fun set(retrying: Boolean) {
        suspended = retrying
    }
    fun getTimes(): Int = retryCount
    fun setTimes(times: Int) {
        retryCount = times
    }
}
