/*
 * Resolves a BannerViewProvider from Koin each time it is invoked, so it can serve as a lazy
 * initializer. Lookup uses the component's own scope if it has one, otherwise the Koin root scope.
 */
package com.oplus.filemanager.main.ui.category

import app.banner.BannerViewProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class BannerViewProviderInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?,
) : Function0<BannerViewProvider?> {
    override fun invoke(): BannerViewProvider? {
        // Koin's get throws when no definition matches, so callers must handle failure.
        return (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
            .get<BannerViewProvider>(BannerViewProvider::class, qualifier, parameters)
    }
}
