/*
 * Looks up a CategoryRemoteApi through Koin and returns null instead of throwing when the lookup
 * fails. The lookup is wrapped in a Kotlin lazy built with Koin's default lazy mode and passed to
 * LazyResolver.resolve. LazyResolver itself serves as the KoinComponent.
 */
package com.oplus.filemanager.main.ui.category

import categoryremote.CategoryRemoteApi
import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.mp.KoinPlatformTools

object CategoryRemoteLauncher: () -> CategoryRemoteApi? {
    override fun invoke(): CategoryRemoteApi? {
        return runCatching {
            val lazy = lazy(KoinPlatformTools.defaultLazyMode()) {
                val component: KoinComponent = LazyResolver
                // A component that is a KoinScopeComponent resolves from its own scope. Any other
                // component resolves from the root scope of its Koin instance.
                when (component) {
                    is KoinScopeComponent -> {
                        component.scope
                    }

                    else -> {
                        component.getKoin().scopeRegistry.rootScope
                    }
                }.get<CategoryRemoteApi>(clazz = CategoryRemoteApi::class, qualifier = null, parameters = null)
            }
            LazyResolver.resolve(lazy)
        }.onFailure {
            it.let {
                FileLogger.errorWithTag("Injector","inject has error:" + it.message)
            }
        }.getOrNull()
    }
}
