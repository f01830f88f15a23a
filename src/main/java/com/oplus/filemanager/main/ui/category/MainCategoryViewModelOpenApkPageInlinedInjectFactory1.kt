/*
 * Keeps a component, qualifier and parameter supplier so that a Koin lookup of nj.a_2 happens only
 * when invoke is called.
 */
package com.oplus.filemanager.main.ui.category

import kotlin.jvm.internal.Lambda

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** Resolves nj.a_2 from the component's own scope, or from the root scope if it has none. */
class `MainCategoryViewModel$openApkPage$$inlined$injectFactory$1`(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Lambda<nj.a_2>(0), Function0<nj.a_2> {
    /**
     * Each call repeats the lookup, and no result is cached here.
     */
    override operator fun invoke(): nj.a_2 {
        // get applies to whichever scope the if yields, and the qualifier and parameters go to
        // Koin unchanged.
        return (if (component is KoinScopeComponent) component.scope else component.getKoin()
            .scopeRegistry.rootScope).get<nj.a_2>(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(
            nj.a_2::class.java),
            qualifier, parameters)
    }
}
