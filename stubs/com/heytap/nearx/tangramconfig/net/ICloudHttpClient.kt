package com.heytap.nearx.tangramconfig.net

/* Stand-in for the cloud-config SDK's HTTP client contract: the host app sends the SDK's requests. */
interface ICloudHttpClient {
    fun sendRequest(request: IRequest): IResponse
}
