/*
 * Resolves a FileOperations through Koin whenever it is invoked, passing along the qualifier and
 * optional parameter supplier. A KoinScopeComponent has the lookup done in its own scope, and
 * other components use the root scope. Results are not cached here.
 */
package com.oplus.filemanager.category.remotedevice

import app.filemanager.service.FileOperations
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class GetDeviceCodeByChunkFileOperations(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> FileOperations {
    override fun invoke(): FileOperations {
        // Root scope is the fallback for components that carry no scope of their own.
        val scope = when (component) {
            is KoinScopeComponent -> component.scope
            else -> component.getKoin().scopeRegistry.rootScope
        }
        return scope.get(FileOperations::class, qualifier, parameters)
    }
}
