/*
 * Defers a Koin lookup of dk.a_2 until invoke is called, keeping the component, qualifier and
 * parameter supplier for that moment.
 */
package com.oplus.filemanager.main.ui.category

import kotlin.jvm.internal.Lambda

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** Resolves dk.a_2 from the component's own scope, or from the root scope if it has none. */
class `MainCategoryViewModel$onSupperItemClick$lambda$12$$inlined$injectFactory$1`(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Lambda<dk.a_2>(0), Function0<dk.a_2> {
    /**
     * Each call performs a fresh lookup, and Koin throws if nothing is bound for this type and
     * qualifier.
     */
    override operator fun invoke(): dk.a_2 {
        // The else branch reads getKoin().scopeRegistry.rootScope as one chain, and get runs on
        // the scope chosen.
        return (if (component is KoinScopeComponent) component.scope else component.getKoin()
            .scopeRegistry.rootScope).get<dk.a_2>(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(
            dk.a_2::class.java),
            qualifier, parameters)
    }
}
