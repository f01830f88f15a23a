/*
 * Builds the map of request headers for questionnaire service calls. It holds a timestamp in
 * seconds, OS and device details, the client package and version, the caller's app id and open id,
 * the device brand, the language and the app secret. Each call builds a new map, so every request
 * gets a fresh timestamp.
 */
package com.oplus.questionnaire.data.remote;

import android.content.Context;
import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

import cl.a_2;
import cl.i_2;

import java.util.HashMap;
import java.util.Locale;

public final class BuildHeader {
    public static final BuildHeader INSTANCE = new BuildHeader();
    public static final String CONNECT_CHAR_EQUAL = "=";
    public static final String CONNECT_CHAR_AND = "&";

    /**
     * Divisor that turns milliseconds into seconds for the ts header.
     */
    private static final long SECOND = 1000L;

    public static final String SIGN = "sign";
    public static final String TS = "ts";
    private static final String OPLUS_OS_VERSION = "oplusOSVersion";
    private static final String ANDROID_VERSION = "androidVersion";
    private static final String MODEL = "model";
    private static final String CLIENT_PACKAGE = "clientPackage";
    private static final String APP_ID = "appId";
    private static final String OPENID = "openId";
    private static final String BRAND = "brand";
    private static final String OTA_VERSION = "otaVersion";
    private static final String LANGUAGE = "uLang";
    private static final String APP_VERSION = "appVersion";
    private static final String CLIENT_VERSION_CODE = "clientVersionCode";
    public static final String SECRET = "secret";

    private BuildHeader() {}

    /**
     * appContext, appId and appSecret must be non-null and throw otherwise. openId may be null.
     */
    public final HashMap<String, String> generateHeader(Context appContext, String openId,
                                                        String appId,
                                                        String appSecret) {
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(appId, "appId");
        Intrinsics.checkNotNullParameter(appSecret, "appSecret");
        HashMap<String, String> headers = new HashMap<>();

        // Integer division drops the milliseconds. For example, 12345678 ms becomes "12345".
        headers.put(TS, String.valueOf(System.currentTimeMillis() / SECOND));
        headers.put(OPLUS_OS_VERSION, i_2.c());
        headers.put(ANDROID_VERSION, i_2.b());
        headers.put(MODEL, i_2.e());

        headers.put(CLIENT_VERSION_CODE, String.valueOf(a_2.b(appContext)));
        headers.put(CLIENT_PACKAGE, appContext.getPackageName());

        headers.put(APP_ID, appId);
        // A null openId is stored as an empty string, so the map never holds a null value.
        headers.put(OPENID, openId == null ? "" : openId);
        headers.put(SIGN, "");

        // Build.BRAND is guarded against null in the same way, so the brand entry is never null.
        String brand = Build.BRAND;
        if (brand == null) {
            brand = "";
        }
        headers.put(BRAND, brand);

        Locale locale = Locale.getDefault();
        // Only the language code of the default locale is sent, with no region. For example, "en"
        // for an English-US locale.
        headers.put(LANGUAGE, locale.getLanguage());

        headers.put(OTA_VERSION, i_2.g());
        // Filled from the same a_2.b call as clientVersionCode, so the two headers carry the same
        // value.
        headers.put(APP_VERSION, String.valueOf(a_2.b(appContext)));

        headers.put(SECRET, appSecret);

        return headers;
    }
}
