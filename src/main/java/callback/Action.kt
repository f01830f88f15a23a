package callback

/** A step to run when something it waits for happens, such as a change of watched data. */
fun interface Action {
    fun invoke()
}
