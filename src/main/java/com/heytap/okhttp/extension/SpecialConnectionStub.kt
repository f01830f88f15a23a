/*
 * An interceptor that reports the outcome of each call to the StatisticsReporter, keyed by host,
 * port and target IP. Responses are judged by status code. Connect failures, socket timeouts and
 * route failures caused by either are reported as failures and then rethrown, so the chain still
 * sees them. Reports are sent only in debug configuration.
 */
package com.heytap.okhttp.extension

import app.dns2.RequestAttachInfo
import app.network.NetworkClient
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RouteException
import app.net.plugin.ClientConfig
import app.net.plugin.StatisticsReporter
import app.support.NullSafe
import java.net.ConnectException
import java.net.SocketTimeoutException

class SpecialConnectionStub(
        val heyCenter: NetworkClient?
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        try {
            return chain.proceed(request).also {
                handleResponse(request, it)
            }
        } catch (connectException: ConnectException) {
            markResponse(request, NullSafe.stringOrEmpty(connectException.toString()), false)
            throw connectException
        } catch(socketTimeoutExcept : SocketTimeoutException) {
            heyCenter?.logger?.warn("SpecialConnectionStub", "will mark failed when SocketTimeoutException")
            markResponse(request, NullSafe.stringOrEmpty(socketTimeoutExcept.toString()), false)
            throw socketTimeoutExcept
        }catch (routeException: RouteException) {
            // A RouteException is reported only when its cause is a connect failure or a timeout;
            // it is rethrown in every case.
            if(routeException.cause != null) {
                if(routeException.cause is ConnectException ||routeException.cause is SocketTimeoutException) {
                    markResponse(request, NullSafe.stringOrEmpty(routeException.toString()), false)
                }
            }
            throw routeException
        }

    }

    private fun handleResponse(request: Request, response: Response) {
        val rspStatusCode = response.code
        // Codes 399 and 501 to 504 count as failures; every other code, 500 included, counts as
        // success.
        val isSuccess = when(rspStatusCode) {
            399 -> false
            501 -> false
            502 -> false
            503 -> false
            504 -> false
            else -> true
        }
        markResponse(request, "rsp code ${rspStatusCode}", isSuccess)

    }

    private fun markResponse(request: Request, msg : String, isSuccess : Boolean) {
        val client = heyCenter?.getService(ClientConfig::class.java)
        val attachInfo = request.tag(RequestAttachInfo::class.java)
        val apiKits = heyCenter?.getService(StatisticsReporter::class.java)
            // Nothing is reported unless ClientConfig.isDebug is true and a StatisticsReporter is
            // registered.
            if (client?.isDebug == true && apiKits != null) {
            apiKits.reportEvent(
                request.url.host,
                request.url.port,
                NullSafe.stringOrEmpty(attachInfo?.targetIp),
                isSuccess,
                msg
            )
        }
    }
}
