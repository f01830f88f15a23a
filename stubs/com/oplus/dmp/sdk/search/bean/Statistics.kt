/*
 * Stand-in for part of the DMP search SDK (com.oplus.dmp.sdk, the client library of the content-index
 * service; absent from the tree): the statistics a search request may ask for.
 */
package com.oplus.dmp.sdk.search.bean

import androidx.annotation.Keep

/** Counts the documents of the index the request searches (its name is the parameter). */
@Keep
class DocCountStatistic : Statistician()

/** Counts, for each field, the documents whose hits fell in it. */
@Keep
class HitFieldStatistics : Statistician()
