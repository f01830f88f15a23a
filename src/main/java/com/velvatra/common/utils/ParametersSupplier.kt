/*
 * Wraps a fixed argument array as a Koin parameter supplier, building a new ParametersHolder on
 * every call.
 */
package com.velvatra.common.utils

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

class ParametersSupplier(private val parameters: Array<out Any?>) : () -> ParametersHolder {
    override fun invoke(): ParametersHolder {
        return parametersOf(*parameters)
    }
}
