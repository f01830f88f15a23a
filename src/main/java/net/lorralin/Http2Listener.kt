/*
 * Declares callbacks for HTTP/2 stream events: data payloads, stream resets, and request or
 * response headers, each tagged with its stream id. NONE is a shared listener that discards data,
 * ignores resets and returns true for every header list.
 */
package net.lorralin

import okio.BufferedSource
import okhttp3.internal.http2.ErrorCode

interface Http2Listener {

    fun onData(streamId: Int, source: BufferedSource, length: Int, inFinished: Boolean): Boolean

    fun onRstStream(streamId: Int, errorCode: ErrorCode)

    fun onRequestHeaders(streamId: Int, requestHeaders: List<*>): Boolean

    fun onResponseHeaders(streamId: Int, responseHeaders: List<*>, inFinished: Boolean): Boolean

    companion object ListenerCompanion {
        @JvmField
        val NONE: Http2Listener = DefaultListener()

        class DefaultListener : Http2Listener {
            override fun onData(
                streamId: Int,
                source: BufferedSource,
                length: Int,
                inFinished: Boolean,
            ): Boolean {
                // Reads past the payload so later reads of the source begin after this frame's
                // data.
                source.skip(length.toLong())
                return true
            }

            override fun onRstStream(streamId: Int, errorCode: ErrorCode) {}

            override fun onRequestHeaders(
                streamId: Int,
                requestHeaders: List<*>,
            ): Boolean = true

            override fun onResponseHeaders(
                streamId: Int,
                responseHeaders: List<*>,
                inFinished: Boolean,
            ): Boolean = true
        }
    }
}
