package app.base

/**
 * The same results are kept both as an ordered list and in a keyed map.
 */
internal data class PathLoadResult(val mResultList: List<Any?>, val mResultMap: HashMap<Any, Any?>)
