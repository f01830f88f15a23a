/*
 * Looks up a FeatureGate in Koin when invoked, for use as a lazy initializer. A scoped component
 * resolves from its own scope; any other component resolves from the root scope.
 */
package com.oplus.filemanager.main.ui.category

import app.feature.gate.FeatureGate
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class FeatureGateInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?,
) : Function0<FeatureGate?> {
    override fun invoke(): FeatureGate? {
        // Koin's get throws if nothing is registered for this type and qualifier, rather than
        // returning null.
        return (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope).get<FeatureGate>(
            FeatureGate::class,
            this.qualifier,
            this.parameters
        )
    }
}
