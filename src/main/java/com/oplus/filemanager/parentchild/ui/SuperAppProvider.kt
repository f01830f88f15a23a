/*
 * Resolves a FileCategoryProvider from Koin via the Injector component, yielding null rather than
 * an exception when no binding is found or creation fails.
 */
package com.oplus.filemanager.parentchild.ui

import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import filemanager.category.FileCategoryProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.mp.KoinPlatformTools

internal object SuperAppProvider : Function0<FileCategoryProvider?> {
    override fun invoke(): FileCategoryProvider? {
        val component: KoinComponent = Injector
        val result = runCatching {
            // Resolved lazily from the component's own scope, or the root scope otherwise
            val provider: FileCategoryProvider by lazy(KoinPlatformTools.defaultLazyMode()) {
                val scope = if (component is KoinScopeComponent) {
                    component.scope
                } else {
                    component.getKoin().scopeRegistry.rootScope
                }
                // No qualifier and no parameters are given, so only the unqualified binding for
                // FileCategoryProvider can match.
                scope.get<FileCategoryProvider>(FileCategoryProvider::class, null, null)
            }
            // Touching the delegate here runs the lookup immediately, keeping its exceptions
            // within runCatching.
            provider
        }
        // Failures are logged under the Injector tag with only the exception message before null
        // is returned; success logs nothing.
        result.exceptionOrNull()?.let {
            FileLogger.e("Injector", "inject has error:${it.message}")
        }
        return result.getOrNull()
    }
}
