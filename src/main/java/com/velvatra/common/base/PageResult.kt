package com.velvatra.common.base

/** One load of a list page: its items in order, and the same items by their key. */
class PageResult<K, V>(val list: List<V>, val map: Map<K, V>)
