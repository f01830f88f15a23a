/*
 * Pairs a loaded list with its map, returned together.
 */
package app.base

data class PathLoadResult(val resultList: List<Any?>, val resultMap: HashMap<Any, Any?>)
