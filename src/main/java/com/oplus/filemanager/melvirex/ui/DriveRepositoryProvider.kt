/*
 * Looks up the DriveRepository through Koin on every invoke. If the lookup fails, it logs the
 * error message and returns null instead of throwing.
 */
package com.oplus.filemanager.melvirex.ui

import com.velvatra.common.utils.FileLogger
import com.velvatra.common.utils.LazyResolver
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.mp.KoinPlatformTools
import drive.DriveRepository

/**
 * Resolves DriveRepository from Koin DI.
 */
class DriveRepositoryProvider : Function0<DriveRepository?> {
    override fun invoke(): DriveRepository? {
        val component: KoinComponent = LazyResolver
        val result = runCatching {
            LazyResolver.resolve(
                lazy(KoinPlatformTools.defaultLazyMode()) {
                    // Uses the resolver's own scope when it is a KoinScopeComponent, and the Koin
                    // root scope otherwise.
                    val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
                    scope.get<DriveRepository>(DriveRepository::class, null, null)
                },
            )
        }
        val error = result.exceptionOrNull()
        // Failures are only logged, so callers get null and must handle it.
        if (error != null) {
            FileLogger.e("Injector", "inject has error:" + error.message)
        }
        return result.getOrNull() as DriveRepository?
    }

    companion object {
        val instance = DriveRepositoryProvider()
    }
}
