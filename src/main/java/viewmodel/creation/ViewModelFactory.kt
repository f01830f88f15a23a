package viewmodel.creation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * A class that implements [ViewModelProvider.Factory], which uses an array of
 * [initializers] to create and return a [ViewModel] by matching the
 * parameter of [create] with the class of each of the [initializers]
 * and then using the matched initializer to construct the [ViewModel] by passing it
 * the [CreationExtras].
 */
class ViewModelFactory(
    private vararg val initializers: ViewModelInitializer
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras
    ): T {
        var viewModel: T? = null
        initializers.forEach {
            // Requires exact class equality, so subclasses are not matched. The loop does not stop
            // at a match: every matching initializer runs and the last one wins.
            if (it.getViewModelClass() == modelClass) {
                // A result of the wrong type becomes null and fails below.
                viewModel = it.getInitializer().invoke(extras) as? T
            }
        }
        // Throws IllegalArgumentException when nothing matched or the cast failed.
        requireNotNull(viewModel) { "No initializer set for given class ${modelClass.name}" }
        return viewModel!!
    }
}
