/*
 * isEnabled always returns true after calling getFeature, which always returns null.
 */
package app.support

abstract class OptionalFeatureAlt {
    interface FeatureHandleAlt

    companion object {
        fun getFeature(): FeatureHandleAlt? {
            return null
        }

        fun isEnabled(): Boolean {
            getFeature()
            return true
        }
    }
}
