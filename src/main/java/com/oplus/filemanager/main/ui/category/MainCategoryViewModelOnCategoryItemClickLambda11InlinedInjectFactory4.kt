/*
 * Wraps a Koin lookup of oj.a_2 in a zero-argument function, storing the component, qualifier and
 * parameter supplier until invoke runs.
 */
package com.oplus.filemanager.main.ui.category

import kotlin.jvm.internal.Lambda

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** Resolves oj.a_2 from the component's own scope, or from the root scope if it has none. */
class `MainCategoryViewModel$onCategoryItemClick$lambda$11$$inlined$injectFactory$4`(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Lambda<oj.a_2>(0), Function0<oj.a_2> {
    /**
     * No instance is kept, so each invocation asks the scope anew.
     */
    override operator fun invoke(): oj.a_2 {
        // A scoped component uses its own scope, and any other falls back to the Koin root scope,
        // with the qualifier and parameters handed on as given.
        return (if (component is KoinScopeComponent) component.scope else component.getKoin()
            .scopeRegistry.rootScope).get<oj.a_2>(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(
            oj.a_2::class.java),
            qualifier, parameters)
    }
}
