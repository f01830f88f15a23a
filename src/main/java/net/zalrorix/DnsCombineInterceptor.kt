/*
 * Resolves DNS for a request from a domain unit or an all-net HTTP DNS lookup before it falls
 * through to the next interceptor. A request is handed on untouched when an extra flag or
 * isLocalDnsForced asks for local DNS. Otherwise at most one source is tried, chosen by the
 * hostNotInWhiteListCode extra and the two enable flags. A non-empty IP list ends the chain with a
 * built response. An empty or null list lets chain.proceed do the resolving.
 */
package net.zalrorix

import allnet.AllnetDnsResolver
import allnet.UploadCallback
import app.dns2.DnsRequest
import app.dns2.DnsResponse
import dns.Interceptor
import netcore.Logger2
import net.torranor.DnsConstants

internal class DnsCombineInterceptor(
    private val dnsCombineLogic: DnsCombineLogic,
    private val logger: Logger2?,
    private val domainUnitEnabled: Boolean,
    private val allNetHttpDnsEnabled: Boolean,
    private val uploadCallback: UploadCallback?
) : Interceptor {
    @Suppress("DEPRECATION")
    fun isLocalDnsForced(source: DnsRequest, uploadCallback: UploadCallback?, dnsCombineLogic: DnsCombineLogic): Boolean {
        return when {
            uploadCallback != null -> {
                uploadCallback.shouldTransfer(
                    dnsCombineLogic.contextHolder.context,
                    source.dnsIndex.host,
                    source.dnsIndex.type,
                    source.url
                )
            }
            else -> {
                AllnetDnsResolver.isReady(
                    dnsCombineLogic.contextHolder.context,
                    source.dnsIndex.host,
                    source.dnsIndex.type,
                    source.url
                )
            }
        }
    }

    override fun intercept(chain: Interceptor.Chain): DnsResponse {
        val request = chain.request()
        // DnsConstants supplies the extra keys read from and written to the request.
        val accessor = DnsConstants

        // The local-dns check runs with the upload callback given at construction
        if (request.getBooleanExtra(accessor.forceLocalCode, false) || isLocalDnsForced(request, uploadCallback, dnsCombineLogic)) {
            logger?.log(TAG, "domain force local dns")
            return chain.proceed(request)
        }

        // The extra defaults to false, so a request without it skips the domain-unit branch.
        val inWhite = request.getBooleanExtra(accessor.hostNotInWhiteListCode, false)
        val ipList = when {
            inWhite && domainUnitEnabled -> {
                logger?.log(TAG, "enter domain unit and ipList")
                // The pair's first value, when non-null, is written back to the request under
                // domainUnitSet. The second is the IP list.
                val pair = dnsCombineLogic.resolveDomainUnit(request.dnsIndex)
                pair.first?.let {
                    request.putStringExtra(accessor.domainUnitSet, it)
                }
                pair.second
            }
            allNetHttpDnsEnabled -> {
                logger?.log(TAG, "dns unit ignore,for not in white list enter all net dns")
                // The last argument is true only when the request is not an HTTP retry.
                AllnetDnsResolver.lookupHost(request.dnsIndex.host, request.url, !request.isHttpRetry)
            }
            else -> {
                logger?.log(TAG, "dns unit ignore,for not in white list and allNetHttpDnsEnable=$allNetHttpDnsEnabled inWhite=$inWhite")
                emptyList()
            }
        }

        // A non-null, non-empty list short-circuits the chain with a TTL of 100. An empty or null
        // list falls through to the next interceptor.
        return if (!ipList.isNullOrEmpty()) {
            DnsResponse.Builder(chain.request()).ips(ipList.toMutableList()).setTtl(100).build()
        } else {
            chain.proceed(request)
        }
    }

    companion object {
        private const val TAG = "DnsCombineInterceptor"
    }
}
