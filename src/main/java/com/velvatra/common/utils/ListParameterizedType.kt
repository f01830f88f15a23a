/*
 * Describes the generic type List<clazz> for reflection, with one type argument, java.util.List as
 * the raw type and no owner type.
 */
package com.velvatra.common.utils

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ListParameterizedType(private val clazz: Class<*>) :
    ParameterizedType {
    override fun getActualTypeArguments(): Array<Type> {
        return arrayOf<Type>(clazz)
    }

    override fun getOwnerType(): Type? {
        return null
    }

    override fun getRawType(): Type {
        return MutableList::class.java
    }
}
