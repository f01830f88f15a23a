package com.ixtavio.overseas.ad.api

/** Told when an ad view has been visible long enough to count as exposed. */
interface IViewMonitorListener {
    fun onExpose(adId: String?)
}
