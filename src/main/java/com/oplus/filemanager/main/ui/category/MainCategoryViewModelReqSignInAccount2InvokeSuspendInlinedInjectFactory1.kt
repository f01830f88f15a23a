/*
 * Defers a Koin lookup of ik.a_2 until invoke runs, storing the component, qualifier and parameter
 * supplier for that call.
 */
package com.oplus.filemanager.main.ui.category

import kotlin.jvm.internal.Lambda

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** Resolves ik.a_2 from the component's own scope, or from the root scope if it has none. */
class `MainCategoryViewModel$reqSignInAccount$2$1$invokeSuspend$$inlined$injectFactory$1`(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Lambda<ik.a_2>(0), Function0<ik.a_2> {
    /**
     * Every call queries the scope afresh, and Koin throws if no definition matches.
     */
    override operator fun invoke(): ik.a_2 {
        // The rootScope chain applies only in the else branch, and get runs on whichever scope the
        // if selects.
        return (if (component is KoinScopeComponent) component.scope else component.getKoin()
            .scopeRegistry.rootScope).get<ik.a_2>(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(
            ik.a_2::class.java),
            qualifier, parameters)
    }
}
