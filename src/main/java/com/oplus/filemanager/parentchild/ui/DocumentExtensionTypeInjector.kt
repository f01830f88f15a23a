/*
 * Resolves FileListHelper from Koin when invoked and serves as the lazy initializer in
 * DocumentExtensionTypeSupplier. It uses the component's own scope when it is a
 * KoinScopeComponent, else Koin's root scope.
 */
package com.oplus.filemanager.parentchild.ui

import app.category2.FileListHelper
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * 从 Koin 作用域解析 FileListHelper（documentExtensionType 使用）。
 */
public class DocumentExtensionTypeInjector(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?,
) : Function0<Any?> {
  public override fun invoke(): Any? {
    val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
    // Koin's get throws when no definition matches; DocumentExtensionTypeSupplier catches that.
    val res: Any? = scope.get(FileListHelper::class, qualifier, parameters)
    return res
  }
}
