/*
 * Hands out one process-wide builder, created lazily under a class lock, which makes a new client
 * proxy for each non-null context.
 */
package synergy.client2;

import android.content.Context;
import android.util.Log;

import com.oplus.os.OplusBuild;

public class SynergyClientBuilder {

    private static final String TAG = "SynergyClientBuilder";

    public static volatile SynergyClientBuilder instance;

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once it is set,
     * without seeing a half-built instance.
     */
    public static SynergyClientBuilder getInstance() {
        if (instance == null) {
            synchronized (SynergyClientBuilder.class) {
                if (instance == null) {
                    instance = new SynergyClientBuilder();
                }
            }
        }
        return instance;
    }

    public SynergyClient buildClient(Context context) {
        if (context == null) {
            Log.e(TAG, "build: context is null");
            return null;
        }
        Log.e(TAG, "build: version " + OplusBuild.getOplusOSVERSION());
        return new SynergyClientProxy(context);
    }
}
