/*
 * Defers a Koin lookup of uj.a_2 until invoke runs, keeping the component, qualifier and parameter
 * supplier for that call.
 */
package com.oplus.filemanager.main.ui.category

import kotlin.jvm.internal.Lambda

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** Resolves uj.a_2 from the component's own scope, or from the root scope if it has none. */
class `MainCategoryViewModel$onCategoryItemClick$lambda$11$$inlined$injectFactory$2`(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Lambda<uj.a_2>(0), Function0<uj.a_2> {
    /**
     * Nothing is cached here, so every call queries the chosen scope again.
     */
    override operator fun invoke(): uj.a_2 {
        // get applies to whichever scope the if yields, and the qualifier and parameters are
        // passed through unchanged.
        return (if (component is KoinScopeComponent) component.scope else component.getKoin()
            .scopeRegistry.rootScope).get<uj.a_2>(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(
            uj.a_2::class.java),
            qualifier, parameters)
    }
}
