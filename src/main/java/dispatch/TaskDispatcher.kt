package dispatch

import com.oplus.nearx.track.internal.common.ntp.NtpHelper

/**
 * The tracking SDK's clock for the rows it stores: each request is answered with the time
 * NtpHelper gives.
 */
class TaskDispatcher private constructor() {

    fun requestCurrentTime(callback: (Long) -> Unit) {
        NtpHelper.getTime { time, _ -> callback(time) }
    }

    companion object {
        val instance: TaskDispatcher by lazy { TaskDispatcher() }
    }
}
