package signing;

import android.os.SystemClock;

import com.velvatra.common.utils.AndroidVersionChecks;

import java.time.DateTimeException;

public final class NetworkTime {
    public static final signing.NetworkTime INSTANCE = new signing.NetworkTime();

    /**
     * Returns the device clock unless the network clock disagrees by more than 60000 ms. A 30 s
     * skew keeps device time, while a 2 min skew returns network time.
     */
    public static final long currentTimeMillis() {
        long mUtcTimeMs = System.currentTimeMillis();
        long mElapsedRealTimeMs = mUtcTimeMs;
        // The network clock is only read on API 33 and above. A DateTimeException falls back to
        // the device time, which leaves a skew of zero.
        if (AndroidVersionChecks.isAtLeastApi33Sdk()) {
            try {
                mElapsedRealTimeMs = SystemClock.currentNetworkTimeClock().millis();
            } catch (DateTimeException dateTimeException) {
                mElapsedRealTimeMs = mUtcTimeMs;
            }
        }
        // The network time is only preferred when it differs from the device clock by more than a minute
        if (Math.abs(mElapsedRealTimeMs - mUtcTimeMs) > 60000) {
            return mElapsedRealTimeMs;
        }
        return mUtcTimeMs;
    }
}
