package viewmodel.creation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

/**
 * A builder to facilitate the creation of a [ViewModelFactory] through the use of its [addInitializer]
 * function, which collects initializers for multiple [ViewModel] types.
 *
 * Call [addInitializer] for each [ViewModel] type and then use [build] to create the
 * [ViewModelFactory].
 */
class ViewModelFactoryBuilder {

    @PublishedApi
    internal val viewModelInitializers = mutableListOf<ViewModelInitializer>()

    /**
     * Prepares the specified initializer function to initialize a [ViewModel] by using the
     * [CreationExtras] to retrieve the information necessary to initialize the [ViewModel].
     *
     * @param T the type of ViewModel returned by the given [initializer].
     * @param clazz the class of the [ViewModel] being created by [initializer].
     * @param initializer the lambda which uses the [CreationExtras] to
     * initialize the [ViewModel].
     */
    fun <T : ViewModel> addInitializer(
        clazz: KClass<T>,
        initializer: (CreationExtras) -> T
    ) {
        // Registration order matters: for a class added twice, the later initializer wins in the
        // factory.
        viewModelInitializers.add(
            ViewModelInitializer(
                clazz.java,
                initializer
            )
        )
    }

    fun build(): ViewModelProvider.Factory {
        // The list is copied into a new array, so initializers added after build do not affect an
        // already built factory.
        return ViewModelFactory(*viewModelInitializers.toTypedArray())
    }
}
