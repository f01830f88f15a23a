package com.oplus.filemanager.main.ui.category

import com.oplus.filemanager.interfaze.welmemex.IWelmeMexApi

import kotlin.jvm.internal.Lambda

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/** Resolves IWelmeMexApi from the component's own scope, or from the root scope if it has none. */
class `MainCategoryViewModel$openApkPage$$inlined$injectFactory$2`(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Lambda<IWelmeMexApi>(0), Function0<IWelmeMexApi> {
    override operator fun invoke(): IWelmeMexApi {
        // The result is typed as the IWelmeMexApi interface, so whichever implementation is
        // bound to it in the resolving scope is returned. Koin throws if none is bound.
        return (if (component is KoinScopeComponent) component.scope else component.getKoin()
            .scopeRegistry.rootScope).get<IWelmeMexApi>(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(
            IWelmeMexApi::class.java),
            qualifier, parameters)
    }
}
