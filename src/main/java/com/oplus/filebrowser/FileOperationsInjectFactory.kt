/*
 * On each call, resolves the FileOperations binding from Koin with the stored qualifier and
 * parameters.
 */
package com.oplus.filebrowser

import app.fileops.FileOperations
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class FileOperationsInjectFactory<out T : Any>(
    @JvmField val c: KoinComponent,
    @JvmField val q: Qualifier?,
    @JvmField val p: ParametersDefinition?
) : () -> T {

    override fun invoke(): T {
        // Scoped components resolve in their own scope; all others use the root scope.
        val scope = (c as? KoinScopeComponent)?.scope ?: c.getKoin().scopeRegistry.rootScope
        return scope.get(FileOperations::class, q, p)
    }
}
