/*
 * Resolves a ToolbarListener, aliased here as AgreementService, from Koin each time it is invoked,
 * so it can be handed around as a deferred provider.
 */
package com.coloros.filemanager.export

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import app.ui.toolbar.ToolbarListener as AgreementService

class InitViewInjectFactory(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) :
    Function0<AgreementService> {
    override fun invoke(): AgreementService {
        // A KoinScopeComponent resolves from its own scope, and any other component falls back to
        // the Koin root scope.
        val scope = if (component is KoinScopeComponent) (component as KoinScopeComponent).scope else component.getKoin().scopeRegistry.rootScope
        // Qualifier and parameters captured at construction pass through unchanged.
        return scope.get(AgreementService::class, this.qualifier, this.parameters)
    }
}
