/*
 * Resolves a FileBrowserLauncher from Koin each time it is invoked, so callers can hold it as a
 * lazy provider.
 */
package com.oplus.filemanager.shortcutfolder.ui

import file.browser.FileBrowserLauncher
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ClickDirInjector(
    private val thisInject: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<FileBrowserLauncher> {
    override fun invoke(): FileBrowserLauncher {
        // A component that owns a Koin scope resolves from that scope; any other component falls
        // back to the root scope.
        val scope = if (thisInject is KoinScopeComponent) {
            (thisInject as KoinScopeComponent).scope
        } else {
            thisInject.getKoin().scopeRegistry.rootScope
        }
        // Qualifier and parameters go to Koin unchanged, and a null for either means none.
        return scope.get(FileBrowserLauncher::class, qualifier, parameters)
    }
}
