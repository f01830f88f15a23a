package com.ixtavio.overseas.ad.api

interface IBaseAdListener {
    fun onError(errorResult: IErrorResult)
}
