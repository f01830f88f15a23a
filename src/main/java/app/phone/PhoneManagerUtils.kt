/*
 * Holds two static helpers: a phone manager package lookup backed by one cached install check that
 * all callers share, and a list splitter.
 */
package app.phone

import android.content.Context
import android.content.pm.PackageManager

object PhoneManagerUtils {
    private const val OPLUS_PHONE_MANAGER_PACKAGE = "com.oplus.phonemanager"
    private const val COLOROS_PHONE_MANAGER_PACKAGE = "com.coloros.phonemanager"
    private var phoneManagerInstalled: Boolean? = null

    // The installation check runs once and its result is cached
    @JvmStatic
    fun getPhoneManagerPackage(context: Context?): String {
        // Only the first call with a non-null context queries PackageManager; later calls reuse
        // the cached value. A null context before any check leaves the value null, so the second
        // package name is returned and nothing is cached.
        phoneManagerInstalled = if (context != null && phoneManagerInstalled == null) {
            try {
                context.packageManager.getPackageInfo(OPLUS_PHONE_MANAGER_PACKAGE, 0) != null
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        } else {
            phoneManagerInstalled
        }
        return if (phoneManagerInstalled == true) {
            OPLUS_PHONE_MANAGER_PACKAGE
        } else {
            COLOROS_PHONE_MANAGER_PACKAGE
        }
    }

    // Splits the list into chunks of at most [size] elements
    @JvmStatic
    fun <T> partitionList(originList: List<T>, size: Int): List<List<T>?> {
        val partitions: MutableList<List<T>?> = ArrayList()
        // A list no longer than size is added as the single element, the same list object. Longer
        // lists are copied into new chunks: for example, five items with size 2 give [a, b], [c,
        // d], [e].
        if (originList.size > size) {
            var temp: MutableList<T> = ArrayList()
            val iterator: Iterator<*> = originList.iterator()
            while (iterator.hasNext()) {
                val t = iterator.next() as T
                if (temp.size >= size) {
                    partitions.add(temp)
                    temp = ArrayList()
                }
                temp.add(t)
            }
            if (!temp.isEmpty()) {
                partitions.add(temp)
            }
        } else {
            partitions.add(originList)
        }
        return partitions
    }
}
