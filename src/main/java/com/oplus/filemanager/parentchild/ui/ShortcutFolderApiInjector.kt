/*
 * When invoked, resolves ShortcutFolderApi from Koin, taking the component's own scope if it is a
 * KoinScopeComponent and the root scope otherwise.
 */
package com.oplus.filemanager.parentchild.ui

import shortcutapi.ShortcutFolderApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Injection helper for ShortcutFolderApi (used by getShortcutFilePathByCategoryType).
 */
public class ShortcutFolderApiInjector(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?,
) : Function0<Any?> {
  public override fun invoke(): Any? {
    val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
    // Qualifier and parameters pass straight through; Koin's get throws when no matching
    // definition exists.
    val res: Any? = scope.get(ShortcutFolderApi::class, qualifier, parameters)
    return res
  }
}
