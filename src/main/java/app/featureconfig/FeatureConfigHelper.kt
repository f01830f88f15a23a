package app.featureconfig

import android.content.Context

/**
 * Feature look-up of releases without the vendor feature-config service: the features are the
 * package manager's system features.
 */
class FeatureConfigHelper private constructor(private val context: Context) {

    fun hasFeature(featureKey: String?): Boolean {
        return context.packageManager.hasSystemFeature(featureKey)
    }

    companion object {
        @Volatile
        private var instance: FeatureConfigHelper? = null

        @JvmStatic
        fun getInstance(context: Context): FeatureConfigHelper {
            return instance ?: synchronized(this) {
                instance ?: FeatureConfigHelper(context.applicationContext ?: context).also { instance = it }
            }
        }
    }
}
