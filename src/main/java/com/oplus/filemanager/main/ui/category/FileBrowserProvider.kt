/*
 * Returns the Koin-registered FileBrowserLauncher, or null if resolving it throws. The get call
 * sits inside a lazy using Koin's default lazy mode, and LazyResolver.resolve evaluates it.
 * LazyResolver also acts as the KoinComponent whose scope is searched.
 */
package com.oplus.filemanager.main.ui.category

import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import app.filebrowser.FileBrowserLauncher
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.mp.KoinPlatformTools

object FileBrowserProvider: () -> FileBrowserLauncher?{
    override fun invoke(): FileBrowserLauncher? {
        return runCatching {
            val lazy = lazy(KoinPlatformTools.defaultLazyMode()) {
                // Scoped components use their own scope. Any other component falls back to its
                // Koin root scope.
                when (val component: KoinComponent = LazyResolver) {
                    is KoinScopeComponent -> {
                        component.scope
                    }

                    else -> {
                        component.getKoin().scopeRegistry.rootScope
                    }
                }.get<FileBrowserLauncher>(FileBrowserLauncher::class, qualifier = null, parameters = null)
            }
            LazyResolver.resolve(lazy)
        }.onFailure {
            it.let {
                FileLogger.errorWithTag("Injector", "inject has error:" + it.message)
            }
        }.getOrNull()
    }
}
