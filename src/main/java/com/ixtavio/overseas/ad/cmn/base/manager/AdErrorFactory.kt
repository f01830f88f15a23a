package com.ixtavio.overseas.ad.cmn.base.manager

import com.ixtavio.overseas.ad.api.IErrorResult
import com.ixtavio.overseas.ad.cmn.base.AdError
import java.util.concurrent.CopyOnWriteArrayList

/** Builds error results and keeps the most recent show errors for the debug log. */
object AdErrorFactory {
    private const val MAX_RECORDS = 20
    private val records = CopyOnWriteArrayList<IErrorResult>()

    @JvmStatic
    fun createAdError(posId: String?, reqId: String?, cause: IErrorResult?): AdError {
        return AdError(
            cause?.errCode ?: -1,
            cause?.errMsg,
            posId,
            reqId,
            cause?.chainId,
            cause?.channel ?: 0,
            cause?.placementId,
            cause?.adRequestType ?: com.ixtavio.overseas.ad.api.AdRequestType.UNKNOW
        )
    }

    @JvmStatic
    fun record(errorResult: IErrorResult?) {
        if (errorResult == null) return
        records.add(errorResult)
        while (records.size > MAX_RECORDS) {
            records.removeAt(0)
        }
    }

    @JvmStatic
    fun getRecords(): List<IErrorResult> = records.toList()
}
