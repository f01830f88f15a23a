package net.torranor;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;

import app.net.plugin.ClientConfig;
import app.trace.DeviceInfo;
import netcore.Logger2;

/**
 * What the HTTP DNS engine shares: the context, logger, preferences, client config and executor,
 * the device's facts, and the GSLB key the DNS server hands out (kept in the preferences).
 */
public class DeviceResource {
    private static final String GSLB_KEY = "gslb_key";

    private final Context context;
    private final Logger2 logger;
    private final SharedPreferences preferences;
    private final ClientConfig clientConfig;
    private final ExecutorService executor;
    private final DeviceInfo deviceInfo;

    public DeviceResource(Context context, Logger2 logger, SharedPreferences preferences,
                          ClientConfig clientConfig, ExecutorService executor) {
        this.context = context;
        this.logger = logger;
        this.preferences = preferences;
        this.clientConfig = clientConfig;
        this.executor = executor;
        this.deviceInfo = new DeviceInfo(context);
    }

    public Context getContext() {
        return context;
    }

    public Logger2 getLogger() {
        return logger;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public ClientConfig clientConfig() {
        return clientConfig;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public ExecutorService executor() {
        return executor;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /** The device as the domain-unit sets are kept for it: its group (adg) is its carrier. */
    public CurrentDevice getCurrentDevice() {
        return new CurrentDevice(deviceInfo.carrier());
    }

    public String gslbKey() {
        return preferences.getString(GSLB_KEY, "");
    }

    public void setGslbKey(String key) {
        preferences.edit().putString(GSLB_KEY, key).apply();
    }

    /** A key the server sent replaces the stored one; a missing or empty one leaves it. */
    public void updateGslbKey(String key) {
        if (key != null && !key.isEmpty()) {
            setGslbKey(key);
        }
    }

    /** The value a secure request sends for the host: SHA-256 of the stored key and the host, in hex. */
    public String gslbValue(String host) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((gslbKey() + host).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public static class CurrentDevice {
        private final String adg;

        public CurrentDevice(String adg) {
            this.adg = adg;
        }

        public String getAdg() {
            return adg;
        }
    }
}
