/*
 * An interceptor that, when the client has speed limiting enabled, wraps both the request body and
 * the response body in speed-limit wrappers. The wrappers share the client's speedDispatcher
 * detector and manager. Otherwise it passes the request through untouched.
 */
package com.heytap.okhttp.extension

import com.heytap.okhttp.extension.speed.SpeedLimitRequestBody
import com.heytap.okhttp.extension.speed.SpeedLimitResponseBody
import com.heytap.okhttp.extension.speed.enableSpeedLimit
import com.heytap.okhttp.extension.speed.speedDispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

class SpecialLimitStub(private val client: OkHttpClient) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        if(!client.enableSpeedLimit()) {
            return chain.proceed(chain.request())
        }
        var request = chain.request()
        val requestBody = request.body
        // Requests without a body are sent unwrapped; when the body is replaced, the method stays
        // the same.
        if(requestBody != null) {
            request = request.newBuilder()
                .method(request.method, SpeedLimitRequestBody(requestBody, client.speedDispatcher.speedDetector,client.speedDispatcher.speedManager))
                .build() ?: request
        }
        var response = chain.proceed(request)
        val responseBody = response.body
        // The response body is wrapped only after proceed returns; the rest of the response is
        // kept as is.
        if(responseBody != null) {
            response = response.newBuilder()
                .body(SpeedLimitResponseBody(responseBody,client.speedDispatcher.speedDetector, client.speedDispatcher.speedManager))
                .build() ?: response
        }
        return response
    }




}
