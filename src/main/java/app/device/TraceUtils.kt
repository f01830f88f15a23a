/*
 * Builds trace ids and process or session tags, and converts Parcelables and Base64 text to and
 * from bytes. Ids and tags share a lazily read pid, and ids also draw on a randomly seeded
 * counter.
 */
package app.device

import android.os.Parcel
import android.os.Parcelable
import android.os.Process
import android.util.Base64
import java.util.concurrent.atomic.AtomicInteger

object TraceUtils {

    // Loopback address in hex, current time, a 12-bit rolling counter offset by 1000 and the zero-padded pid
    @JvmStatic
    fun createTraceId(): String {
        // The masked counter spans 0 to 4095, so the middle field is always 1000 to 5095; for
        // example, counter 4097 gives 1001.
        return "7f000001%d%d%05d".format(
            System.currentTimeMillis(),
            (requestCounter.getAndIncrement() and 0x0FFF) + 1000,
            pid
        )
    }

    @JvmStatic
    fun withSessionPrefix(traceId: String?): String = traceId?.let { "s_$it" } ?: processTag

    @JvmStatic
    fun <T> unmarshallParcelable(creator: Parcelable.Creator<T>, bytes: ByteArray): T? {
        val p = Parcel.obtain()
        p.unmarshall(bytes, 0, bytes.size)
        // Unmarshall leaves the position at the end, so it is rewound for createFromParcel to read
        // from the start.
        p.setDataPosition(0)
        val result = creator.createFromParcel(p)
        p.recycle()
        return result
    }

    @JvmStatic
    fun currentProcessTag(): String = processTag

    @JvmStatic
    fun encodeBase64(bytes: ByteArray): String {
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }

    @JvmStatic
    fun decodeBase64Safe(s: String): ByteArray {
        // Any decode failure yields an empty array instead of an exception.
        return try { Base64.decode(s, Base64.DEFAULT) } catch (_: Throwable) { ByteArray(0) }
    }

    @JvmStatic
    fun <T : Parcelable> marshallParcelable(parcelable: T): ByteArray {
        val p = Parcel.obtain()
        parcelable.writeToParcel(p, 0)
        val data = p.marshall()
        p.recycle()
        return data
    }

    private val requestCounter = AtomicInteger((Math.random() * 32767).toInt())
    private val pid by lazy { Process.myPid() }
    private val processTag by lazy { "p_$pid" }
}
