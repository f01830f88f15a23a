/*
 * Supplies the ToolbarListener bound in Koin, aliased AgreementService, by doing a fresh lookup on
 * every invoke. The Koin definition kind decides whether repeated invokes return the same
 * instance.
 */
package com.coloros.filemanager.export

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import app.ui.toolbar.ToolbarListener as AgreementService

/**
 * Factory
 *
 * @property component KoinComponent
 * @property qualifier Qualifier?
 * @property parameters ParametersDefinition?
 */
class UIConfigChangedInjectFactory(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: ParametersDefinition?) :
    Function0<AgreementService> {
    override fun invoke(): AgreementService {
        // A KoinScopeComponent uses its own scope, and any other KoinComponent uses the root scope
        // of its Koin instance.
        val scope = if (component is KoinScopeComponent) (component as KoinScopeComponent).scope else component.getKoin().scopeRegistry.rootScope
        // Koin throws if no definition matches the class and qualifier.
        return scope.get(AgreementService::class, this.qualifier, this.parameters)
    }
}
