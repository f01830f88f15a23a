package app.dns2

/** How many times a request's route was switched by its retry-IP header (a 399 answer allows one). */
class HeaderConfig(var value: Int) {
    fun count(): Int = value
    fun setCount(count: Int) {
        value = count
    }
}
