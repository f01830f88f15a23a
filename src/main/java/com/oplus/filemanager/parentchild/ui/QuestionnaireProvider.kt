/*
 * Supplies a BannerViewProvider from Koin through the shared Injector component, and returns null
 * instead of throwing when resolution fails. The lookup sits in a lazy delegate that is read at
 * once inside runCatching. Any resolution error is therefore caught there, logged with its message
 * and turned into null.
 */
package com.oplus.filemanager.parentchild.ui

import app.banner.BannerViewProvider
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.Injector
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.mp.KoinPlatformTools

internal object QuestionnaireProvider : Function0<BannerViewProvider?> {
    override fun invoke(): BannerViewProvider? {
        val component: KoinComponent = Injector
        val result = runCatching {
            // Resolved lazily from the component's own scope, or the root scope otherwise
            val provider: BannerViewProvider by lazy(KoinPlatformTools.defaultLazyMode()) {
                val scope = if (component is KoinScopeComponent) {
                    component.scope
                } else {
                    component.getKoin().scopeRegistry.rootScope
                }
                scope.get<BannerViewProvider>(BannerViewProvider::class, null, null)
            }
            // Reading the delegate here forces the lookup, so a failure surfaces inside
            // runCatching rather than at a later use.
            provider
        }
        result.exceptionOrNull()?.let {
            FileLogger.e("Injector", "inject has error:${it.message}")
        }
        return result.getOrNull()
    }
}
