package base

import com.garberex.appcompat.preference.k_2

/**
 * Base of the settings-style preference pages: the widget library's preference fragment, titled by
 * the page itself.
 */
abstract class BasePreferenceFragment : k_2() {
    abstract fun getPageTitle(): String

    override fun getTitle(): String = getPageTitle()
}
