package recycle.provider

import android.content.ContentProvider
import android.os.Bundle

/**
 * A method that ExportedRecycleProvider.call answers for other apps, looked up by its name.
 */
interface RecycleMethod {
    fun getMethodName(): String

    fun call(provider: ContentProvider, callingPackage: String?, extras: Bundle?): Bundle?
}
