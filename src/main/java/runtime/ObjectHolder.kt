package runtime

/**
 * A value a worker-thread lambda can set for the code that created it (a lambda cannot assign a
 * captured local in Java).
 */
class ObjectHolder<T> {
    @JvmField
    var value: T? = null
}
