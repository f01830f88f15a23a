/*
 * Obtains FileOperations from Koin whenever called, forwarding the held qualifier and parameter
 * definition.
 */
package com.oplus.filemanager.category.remotedevice

import app.filemanager.service.FileOperations
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class StartInstructionInjectFactory(
    private val thisInject: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> FileOperations {
    /**
     * A KoinScopeComponent is resolved in its own scope, and any other component in the root scope
     * of its Koin instance.
     */
    override fun invoke(): FileOperations = (if (thisInject is KoinScopeComponent) thisInject.scope else thisInject.getKoin().scopeRegistry.rootScope).get(qualifier, parameters)
}
