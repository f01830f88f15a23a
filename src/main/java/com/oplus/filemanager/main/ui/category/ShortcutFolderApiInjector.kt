/*
 * Resolves a ShortcutFolderApi from Koin on invocation, so it can act as a lazy initializer. The
 * lookup uses the component's scope when it has one, otherwise the root scope.
 */
package com.oplus.filemanager.main.ui.category

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import shortcutapi.ShortcutFolderApi

class ShortcutFolderApiInjector(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: Function0<ParametersHolder>?,
) : Function0<ShortcutFolderApi?> {
    override fun invoke(): ShortcutFolderApi? {
        // A missing definition makes get throw; onItemDraggedCoroutine catches this and logs it.
        return (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope)
            .get<ShortcutFolderApi>(ShortcutFolderApi::class, qualifier, parameters)
    }
}
