/*
 * Sends DFS SDK statistics events through StatisticsReporter. initTrackingSDK configures the
 * reporter with a fixed AppInfo, and each track method builds a string property map and sends it
 * under the same app id string. A DataOverSizeException from the first send is caught and logged
 * rather than passed to the caller.
 */
package dfs;

import android.content.Context;
import android.util.Log;

import com.oplus.statistics.DataOverSizeException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import app.track.core.AppInfo;
import app.track.core.StatisticsReporter;

public abstract class DfsTracking {

    /**
     * Captures the full printStackTrace output, including any causes, as one string.
     */
    public static String stackTraceToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        return writer.toString();
    }

    public static void initTrackingSDK(Context context) {
        Log.i("DfsManager Client", "initTrackingSDK: start.");
        AppInfo app = new AppInfo.AppInfoBuilder()
                .withVersionName("1.0")
                .withAppName("DFS-SDK")
                .withPackageName("com.oplus.dfs")
                .build();
        StatisticsReporter.init(context, "YOUR_TRACKING_APP_ID", app);
        Log.i("DfsManager Client", "initTrackingSDK: finished.");
    }

    public static void trackConnectP2P(Context context, String local, String peer) {
        // Returns without sending when there is no context.
        if (context == null) {
            Log.e("DfsManager Client", "trackingConnectP2P: context is null, reuturn");
            return;
        }
        Log.i("DfsManager Client", "trackingConnectP2P: localDev=" + local + ", peerDev=" + peer);
        Map<String, String> properties = new HashMap<>();
        try {
            properties.put("local_device", local);
            properties.put("peer_device", peer);
            StatisticsReporter.trackEvent(context, "YOUR_TRACKING_APP_ID", "dfs_statistics","connect_p2p", properties);
        } catch (DataOverSizeException e) {
            Log.e("DfsManager Client", "trackingConnectP2P: exception:", e);
        }
    }

    /**
     * The exception must be non-null, because its stack trace and message are read before anything
     * else.
     */
    public static void trackSdkException(Context context, String exceptionType, Throwable exception) {
        String exceptionDetail = stackTraceToString(exception);
        Log.i("DfsManager Client", "trackingSDKException: message" + exception.getMessage());
        Log.i("DfsManager Client", "trackingSDKException: exceptionType=" + exceptionType + ", detail=" + exceptionDetail);
        Map<String, String> properties = new HashMap<>();
        try {
            properties.put("type", exceptionType);
            properties.put("detail", exceptionDetail);
            StatisticsReporter.trackEvent(context, "YOUR_TRACKING_APP_ID", "sdk_exception", "sdk_exception", properties);
        } catch (DataOverSizeException e) {
            Log.e("DfsManager Client", "trackingSDKException: exception:", e);
            properties.put("detail", exceptionDetail.substring(0, 6000));
            StatisticsReporter.trackEvent(context, "YOUR_TRACKING_APP_ID", "sdk_exception", "sdk_exception", properties);
        }
    }
}
