/*
 * Stand-in for the DMP search SDK's search expression (com.oplus.dmp.sdk, absent from the tree):
 * a list of operands (CommonTermOperand, NearOperand, FullSearchOperand) joined by Operators, as
 * SearchExprJsonSerializer writes it.
 */
package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep

@Keep
class SearchExpr private constructor(val expr: List<Any>) {

    class Builder {
        private val expr = ArrayList<Any>()

        /** Adds a term that may match on its own (OR). */
        fun orHave(searchTerm: SearchTerm): Builder {
            if (expr.isNotEmpty()) {
                expr.add(Operator.OR)
            }
            expr.add(CommonTermOperand(searchTerm))
            return this
        }

        /** Null while no term was added. */
        fun build(): SearchExpr? = if (expr.isEmpty()) null else SearchExpr(ArrayList(expr))
    }

    companion object {
        /** Matches every document. */
        @JvmField
        val INTERNAL_FULL_SEARCH_EXPR = SearchExpr(listOf(FullSearchOperand))
    }
}

/** An operand of a search expression. */
interface Operand

/** The operators between operands, written as the service reads them. */
enum class Operator(private val text: String) {
    AND(" AND "),
    OR(" OR ");

    override fun toString(): String = text
}

/** The operand that matches every document. */
object FullSearchOperand : Operand {
    val searchTerm = SearchTerm("*", "*")
}
