/*
 * Wraps a Koin lookup of wk.a_2 in a zero-argument function, storing the component, qualifier and
 * parameter supplier until invoke runs.
 */
package com.oplus.filemanager.main.ui.category

import kotlin.jvm.internal.Lambda

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** Resolves wk.a_2 from the component's own scope, or from the root scope if it has none. */
class `MainCategoryViewModel$onSupperItemClick$lambda$12$$inlined$injectFactory$2`(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Lambda<wk.a_2>(0), Function0<wk.a_2> {
    /**
     * Nothing is kept between calls, so every invocation queries the scope again.
     */
    override operator fun invoke(): wk.a_2 {
        // A KoinScopeComponent resolves from its own scope and any other component from the root
        // scope, with the qualifier and parameters passed through.
        return (if (component is KoinScopeComponent) component.scope else component.getKoin()
            .scopeRegistry.rootScope).get<wk.a_2>(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(
            wk.a_2::class.java),
            qualifier, parameters)
    }
}
