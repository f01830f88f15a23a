package viewmodel.creation

/**
 * A class that encapsulates the [initializer] and type of [clazz] for usage
 * by the [ViewModelFactory].
 *
 * @property [clazz] The class of the ViewModel to be initialized.
 * @property [initializer] The function invoked with a [CreationExtras] when the
 * ViewModel is initialized by the [ViewModelFactory].
 */

class ViewModelInitializer(
    private val clazz: Class<*>,
    private val initializer: (CreationExtras) -> Any?
) {
    /**
     * PublishedApi lets public inline functions call these internal getters.
     */
    @PublishedApi
    internal fun getViewModelClass() = clazz

    @PublishedApi
    internal fun getInitializer() = initializer
}
