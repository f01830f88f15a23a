/*
 * Base condition that records its concrete subclass's simple name, such as Equal, as
 * conditionName.
 */
package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep

@Keep
abstract class FilterCondition {
    val conditionName: String = javaClass.simpleName
}
