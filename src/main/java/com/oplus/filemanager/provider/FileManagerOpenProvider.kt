/*
 * Exposes a call entry point that routes a "module:method" string to an object found by name
 * through RouterUtil and invokes the named method by reflection with the arg and extras. Query
 * requests for this provider's own authority are forwarded to an ISelroNor implementation obtained
 * from LazyResolver. Insert, update, delete and getType do nothing and return 0 or null.
 */
package com.oplus.filemanager.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import com.oplus.filemanager.interfaze.selronor.ISelroNor
import com.oplus.filemanager.router.RouterUtil

/**
 * Internal access to FileManager.
 */
class FileManagerOpenProvider : ContentProvider() {

    companion object {
        private const val TAG = "FileManagerOpenProvider"
        private const val AUTHORITIES = "com.oplus.filemanager.FileManagerOpenProvider"
    }

    /**
     * "a:b" gives ("a", "b") and "abc" gives ("abc", "abc"); "a:b:c" splits into three parts, so
     * the whole string is used for both module and method.
     */
    private fun getModuleAndMethod(method: String): Pair<String, String> {
        return if (method.contains(":")) {
            val values = method.split(Regex(":"))
            if (values.size == 2) {
                Pair(values[0], values[1])
            } else {
                Pair(method, method)
            }
        } else {
            Pair(method, method)
        }
    }

    /**
     * The target must be a public method taking exactly (String, Bundle). A return value that is
     * not a Bundle yields null, and exceptions from lookup or from the invoked method are logged
     * and also yield null.
     */
    private fun internalCall(method: String, arg: String?, extra: Bundle?): Bundle? {
        var result: Bundle? = null
        FileLogger.debugWithTag(TAG, "internalCall -> method = $method , currentThread = ${Thread.currentThread().name}")
        val (moduleName, methodName) = getModuleAndMethod(method)
        FileLogger.infoWithTag(TAG, "internalCall moduleName = $moduleName, methodName = $methodName")
        runCatching {
            val instance = RouterUtil.getByName(moduleName)
            if (instance != null) {
                // getMethod throws NoSuchMethodException rather than returning null, so a missing
                // method ends in the onFailure branch.
                val targetMethod = instance.javaClass.getMethod(methodName, String::class.java, Bundle::class.java)
                (targetMethod?.invoke(instance, arg, extra) as? Bundle)?.let {
                    result = it
                }
            } else {
                FileLogger.infoWithTag(TAG, "instance is null, method is $method")
            }
        }.onFailure {
            FileLogger.errorWithTag(TAG, "internalCall ${it.message}")
        }
        return result
    }

    /**
     * callingPackage is only logged here; it does not affect routing.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (context == null) {
            FileLogger.errorWithTag(TAG, "call -> invalid context.")
            return null
        }

        val callerName = callingPackage
        FileLogger.debugWithTag(TAG, "call -> callingPackage = $callerName")

        return internalCall(method, arg, extras)
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor?{
        FileLogger.debugWithTag(TAG, "query uri = $uri")
        // Other authorities, or a missing ISelroNor implementation, give a null cursor.
        if(uri.authority != null && uri.authority == AUTHORITIES){
            val iSelroNor = LazyResolver.injectFactory<ISelroNor>()
            return iSelroNor?.query(uri, projection, selection, selectionArgs, sortOrder)
        }
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun onCreate(): Boolean {
        return true
    }
}
