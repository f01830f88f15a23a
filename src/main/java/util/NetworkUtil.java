package util;

import com.velvatra.common.MyApplication;

import network.NetworkUtils;

/**
 * The device's connectivity as the cloud-kit interceptors ask for it.
 */
public final class NetworkUtil {
    private static final NetworkUtil INSTANCE = new NetworkUtil();

    private NetworkUtil() {
    }

    public static NetworkUtil getInstance() {
        return INSTANCE;
    }

    /** True when the device has no network with internet capability. */
    public boolean isDisconnected() {
        return !NetworkUtils.isConnected(MyApplication.getContext());
    }
}
