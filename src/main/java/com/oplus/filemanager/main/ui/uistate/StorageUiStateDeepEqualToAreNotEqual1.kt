/*
 * Reports whether both values of a pair are equal using `==`, which calls `equals`.
 */
package com.oplus.filemanager.main.ui.uistate

import kotlin.Pair

internal object StorageUiStateDeepEqualToAreNotEqual1 : (Pair<Any?, Any?>) -> Boolean {
    override fun invoke(pair: Pair<Any?, Any?>): Boolean {
        val (first, second) = pair
        return first == second
    }
}
