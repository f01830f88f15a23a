/*
 * Fires ad monitoring URLs in two ways. reportMonitor expands placeholders such as $pkg$ or $t$ in
 * each URL with device data, the current time and a random click id. It then sends a GET with a
 * Route-Data header, following at most one 302 redirect. report instead hands each URL and a
 * MonitorEvent to MonitorManager, which builds and sends it. Device values are resolved once per
 * placeholder and kept in a static map for the life of the process, while the time and click id
 * are fresh for every URL.
 */
package com.ixtavio.acs.base.ad.api.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixtavio.cmn.biz.monitor.MonitorEvent;
import com.ixtavio.cmn.biz.monitor.MonitorManager;
import com.ixtavio.overseas.ad.api.utils.AdLogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.HttpClient;
import net.HttpHeaders;
import net.HttpRequest;
import net.HttpResponse;

import brand.BrandUtils;
import com.ixtavio.ad.overseas.base.utils.RegionUtils;
import platform.RouteDataUtils;

import device.DeviceInfoUtils;
import device.SystemInfoUtils;
import device.UserAgentUtils;

import display.DensityUtils;
import appinfo.AppInfoUtils;
import carrier.CarrierUtils;
import network.NetworkUtils;

public class MonitorReportUtils {
    /**
     * Cache from device placeholder to resolved value, shared by all calls. A null result is
     * cached too, so a placeholder that once resolved to null is never looked up again.
     */
    private static final Map<String, String> deviceValue;
    private static final String TAG = "MonitorReportUtils";

    static {
        deviceValue = new HashMap<>();
    }

    /**
     * Maps a device placeholder to its value. Screen height and width fall back to "0" if
     * measuring throws. $ct$ and $rf$ always give an empty string, and $os$ is fixed to "android".
     * An unknown key gives null, so replaceParam leaves that placeholder in the URL.
     */
    private static String getDeviceValueByKey(Context context, String str) {
        String str2 = "0";
        switch (str) {
            case "$c$":
                str2 = DeviceInfoUtils.getCountryCode();
                break;
            case "$h$":
                try {
                    str2 = String.valueOf(DensityUtils.getScreenHeight(context));
                } catch (Exception e) {
                    AdLogUtils.w(TAG, "getScreenHeight exception:", e);
                }
                break;
            case "$m$":
                str2 = SystemInfoUtils.getModel();
                break;
            case "$w$":
                try {
                    str2 = String.valueOf(DensityUtils.getScreenWidth(context));
                } catch (Exception e) {
                    AdLogUtils.w(TAG, "getScreenWidth exception:", e);
                }
                break;
            case "$av$":
                str2 = AppInfoUtils.getAppVersion(context, context.getPackageName());
                break;
            case "$bd$":
                str2 = BrandUtils.getBrand(context);
                break;
            case "$ca$":
                str2 = CarrierUtils.getCarrier(context);
                break;
            case "$ct$":
            case "$rf$":
                str2 = "";
                break;
            case "$nt$":
                str2 = NetworkUtils.getNetTypeName(context);
                break;
            case "$os$":
                str2 = "android";
                break;
            case "$ov$":
                str2 = SystemInfoUtils.getOsVersion();
                break;
            case "$rg$":
                str2 = RegionUtils.getRegion(context);
                break;
            case "$ua$":
                str2 = UserAgentUtils.getUserAgent();
                break;
            case "$lan$":
                str2 = DeviceInfoUtils.getLanguage();
                break;
            case "$pkg$":
                str2 = context.getPackageName();
                break;
            default:
                str2 = null;
                break;
        }
        return str2;
    }

    // No event placeholder has a value yet
    private static String getEventValueByKey(Context context, String str) {
        return null;
    }

    /**
     * Returns null for a null context or an empty URL. Device placeholders come from
     * MonitorConstants.KEY_ARRAY_DEVICE and are only looked up when the URL contains them. A
     * placeholder is replaced only when its value is non-null, so an unresolved one stays
     * literally in the URL.
     */
    private static String replaceParam(Context context, String str) {
        String str2;
        String str3;
        if (context == null) {
            AdLogUtils.w(TAG, "replace with context is null!");
            return null;
        } else if (TextUtils.isEmpty(str)) {
            AdLogUtils.w(TAG, "replace with url is null or empty!");
            return null;
        } else {
            String replace = str;
            for (String str4 : MonitorConstants.KEY_ARRAY_DEVICE) {
                if (replace.contains(str4)) {
                    // Uses containsKey rather than a null check on get, so a cached null is reused
                    // instead of being resolved again.
                    if (deviceValue.containsKey(str4)) {
                        str2 = deviceValue.get(str4);
                    } else {
                        str2 = getDeviceValueByKey(context, str4);
                        deviceValue.put(str4, str2);
                    }
                    if (str2 != null) {
                        replace = replace.replace(str4, str2);
                    }
                }
            }
            for (String str5 : MonitorConstants.KEY_ARRAY_EVENT) {
                // Tests the original str rather than the partly replaced string. Because
                // getEventValueByKey returns null, nothing is replaced in this loop.
                if (str.contains(str5) && (str3 = getEventValueByKey(context, str5)) != null) {
                    replace = replace.replace(str5, str3);
                }
            }
            long currentTimeMillis = System.currentTimeMillis();
            // The timestamp is read once before this check. For example, ts=$t$ becomes ts=
            // followed by System.currentTimeMillis() written in decimal.
            if (replace.contains("$t$")) {
                replace = replace.replace("$t$", String.valueOf(currentTimeMillis));
            }
            // The click id is a random UUID string with the current milliseconds appended, so
            // every call gives a different value. String.replace swaps every occurrence in the
            // URL.
            return replace.contains("$ckid$") ? replace.replace("$ckid$", UUID.randomUUID().toString() + String.valueOf(System.currentTimeMillis())) : replace;
        }
    }

    /**
     * Sends one GET to an already expanded URL and only logs the outcome. A 200 counts as success;
     * any other status, a missing response or an exception counts as failure. Nothing is sent when
     * the network is unavailable.
     */
    private static void reportImpl(Context context, String str) {
        HttpResponse httpResponse = null;
        try {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("Accept", "application/json");
            hashMap.put("Route-Data", RouteDataUtils.getRouteData(context));
            HttpRequest build = new HttpRequest.Builder().url(str).headers(hashMap).method("GET").build();
            if (NetworkUtils.isNetworkAvailable(context)) {
                httpResponse = HttpClient.getInstance().execute(context, build);
                // Only a 302 is followed, and only once. The Location header is read in lower case
                // first, then capitalized.
                if (httpResponse != null && 302 == httpResponse.statusCode) {
                    HttpHeaders headers = httpResponse.headers;
                    if (headers != null) {
                        String str2 = headers.get("location");
                        if (TextUtils.isEmpty(str2)) {
                            str2 = httpResponse.headers.get("Location");
                        }
                        if (!TextUtils.isEmpty(str2)) {
                            AdLogUtils.d(TAG, "retry url : " + str2);
                            // The first response is closed before the variable is reassigned. The
                            // finally block then closes whichever response is current.
                            httpResponse.close();
                            // follow the redirect once
                            HttpRequest build2 = new HttpRequest.Builder().url(str2).method("GET").headers(hashMap).build();
                            httpResponse = HttpClient.getInstance().execute(context, build2);
                        }
                    }
                }
                if (httpResponse != null && 200 == httpResponse.statusCode) {
                    AdLogUtils.d(TAG, "report suc!");
                } else {
                    AdLogUtils.d(TAG, "report fail!");
                }
            } else {
                AdLogUtils.d(TAG, "no net, do nothing.");
            }
        } catch (Exception e) {
            AdLogUtils.w(TAG, "report error:", e);
        } finally {
            if (httpResponse != null) {
                httpResponse.close();
            }
        }
    }

    /**
     * Hands each URL to MonitorManager, which builds the final URL from the event. Unlike
     * reportMonitor, there is no null-context check and this class does no placeholder expansion.
     */
    public static void report(Context context, List<String> list, MonitorEvent monitorEvent) {
        if (list == null || list.isEmpty()) {
            AdLogUtils.d(TAG, "report error : urls is empty!");
            return;
        }
        for (String str : list) {
            MonitorManager.getInstance().sendMonitor(context, MonitorManager.getInstance().buildMonitorUrl(context, str, monitorEvent), monitorEvent);
        }
    }

    /**
     * Expands and sends each URL in list order. A URL whose expansion comes back empty is skipped
     * with a log line.
     */
    public static void reportMonitor(Context context, List<String> list) {
        if (context == null) {
            AdLogUtils.w(TAG, "reportMonitor with context is null!");
        } else if (list == null || list.isEmpty()) {
            AdLogUtils.d(TAG, "reportMonitor error : urls is empty!");
        } else {
            for (String str : list) {
                String replaceParam = replaceParam(context, str);
                if (!TextUtils.isEmpty(replaceParam)) {
                    reportImpl(context, replaceParam);
                } else {
                    AdLogUtils.d(TAG, "reportMonitor replace url is null or empty!");
                }
            }
        }
    }
}
