/*
 * When invoked, resolves FileCategoryProvider from Koin, using the component's own scope for a
 * KoinScopeComponent and the root scope otherwise.
 */
package com.oplus.filemanager.parentchild.ui

import filemanager.category.FileCategoryProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * FileCategoryProvider Koin 注入帮助类，供 getSuperAppFilePathsByCategoryType 使用。
 */
public class FileCategoryProviderInjector(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?,
) : Function0<Any?> {
  public override fun invoke(): Any? {
    val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
    // Qualifier and parameters pass straight through; Koin's get throws if no matching definition
    // exists.
    val res: Any? = scope.get(FileCategoryProvider::class, qualifier, parameters)
    return res
  }
}
