package com.ixtavio.overseas.ad.api.delegate

interface IMixAdActionTemplateDelegate {
    fun onDestroy()
}
