/*
 * getFeature always returns null, while isEnabled calls it and still always returns true.
 */
package app.support

abstract class OptionalFeature {
    interface FeatureHandle

    companion object {
        fun getFeature(): FeatureHandle? {
            return null
        }

        fun isEnabled(): Boolean {
            getFeature()
            return true
        }
    }
}
