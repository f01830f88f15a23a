/*
 * Holds a component, qualifier and parameter supplier so that a Koin lookup of pj.a_2 happens only
 * when invoke is called.
 */
package com.oplus.filemanager.main.ui.category

import kotlin.jvm.internal.Lambda

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** Resolves pj.a_2 from the component's own scope, or from the root scope if it has none. */
class `MainCategoryViewModel$onCategoryItemClick$lambda$11$$inlined$injectFactory$3`(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Lambda<pj.a_2>(0), Function0<pj.a_2> {
    /**
     * Each call repeats the lookup, and Koin throws if no definition matches this type and
     * qualifier.
     */
    override operator fun invoke(): pj.a_2 {
        // The rootScope chain belongs to the else branch only, and the parenthesised result is the
        // scope that receives get.
        return (if (component is KoinScopeComponent) component.scope else component.getKoin()
            .scopeRegistry.rootScope).get<pj.a_2>(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(
            pj.a_2::class.java),
            qualifier, parameters)
    }
}
