package app.dns2

/** How many times a request was retried on a fresh connection (a 389 answer allows one). */
class ConnectionConfig(var value: Int) {
    fun count(): Int = value
    fun setCount(count: Int) {
        value = count
    }
}
