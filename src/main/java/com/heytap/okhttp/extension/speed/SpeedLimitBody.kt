package com.heytap.okhttp.extension.speed

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.ForwardingSink
import okio.ForwardingSource
import okio.buffer

/** Sleeps as long as it takes for the bytes moved since the start to stay within the rate. */
private class Throttle(private val rate: () -> Long) {
    private val start = System.nanoTime() / 1_000_000
    private var total = 0L

    fun moved(bytes: Long) {
        total += bytes
        val limit = rate()
        if (limit <= 0) return
        val wait = total * 1000 / limit - (System.nanoTime() / 1_000_000 - start)
        if (wait > 0) Thread.sleep(wait)
    }
}

/** An upload body whose writing keeps within the upload limit. */
class SpeedLimitRequestBody(
    private val body: RequestBody,
    private val speedDetector: SpeedDetector,
    private val speedManager: SpeedManager
) : RequestBody() {
    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength() = body.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val throttle = Throttle { speedManager.upRate(speedDetector.fullUpSpeed) }
        val limited = object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                speedDetector.onBytes(0, byteCount)
                throttle.moved(byteCount)
            }
        }.buffer()
        body.writeTo(limited)
        limited.emit()
    }
}

/** A download body whose reading keeps within the download limit. */
class SpeedLimitResponseBody(
    private val body: ResponseBody,
    private val speedDetector: SpeedDetector,
    private val speedManager: SpeedManager
) : ResponseBody() {
    private val limited: BufferedSource by lazy {
        val throttle = Throttle { speedManager.downRate(speedDetector.fullDownSpeed) }
        object : ForwardingSource(body.source()) {
            override fun read(sink: Buffer, byteCount: Long): Long {
                val read = super.read(sink, byteCount)
                if (read > 0) {
                    speedDetector.onBytes(read, 0)
                    throttle.moved(read)
                }
                return read
            }
        }.buffer()
    }

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength() = body.contentLength()

    override fun source() = limited
}
