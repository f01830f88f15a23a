/*
 * Supplies an ISelroNor from Koin when invoked.
 */
package com.velvatra.fileoperate

import com.oplus.filemanager.interfaze.selronor.ISelroNor
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * 复制动作执行完毕后，从 Koin 作用域中获取 ISelroNor 实例
 */
class DoOnCopyActionDoneFactory(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) :
    Function0<ISelroNor> {

    /**
     * The lookup prefers the component's own scope when it has one, and otherwise uses Koin's root
     * scope. Each invoke performs a fresh get, so whether the same instance comes back depends on
     * how ISelroNor is declared.
     */
    override fun invoke(): ISelroNor {
        val scope = if (component is KoinScopeComponent)
            component.scope
        else
            component.getKoin().scopeRegistry.rootScope
        return scope.get(ISelroNor::class, qualifier, parameters)

    }
}
