/*
 * Static helpers over the ad strategy and reporting modules: they read or switch the test
 * environment type through TestEnvManager, check a package and signing certificate against the
 * ApkWhitelistManager singleton, and report an ad close through EventReportUtils.
 */
package com.ixtavio.overseas.ad.entry.api;

import android.content.Context;

import com.ixtavio.overseas.ad.api.IBaseAd;
import com.ixtavio.overseas.ad.api.utils.EventReportUtils;
import com.ixtavio.overseas.ad.strategy.api.ApkWhitelistManager;
import com.ixtavio.overseas.ad.strategy.api.TestEnvManager;

public final class AdUtils {
    /**
     * The private constructor means the class is never instantiated and is used only through its
     * static methods.
     */
    private AdUtils() {}

    public static int getTestEnvType(Context context) {
        return TestEnvManager.getEnvType(context);
    }

    public static boolean isApkInWhitelist(String pkg, String signCert) {
        return ApkWhitelistManager.getInstance().isInWhitelist(pkg, signCert);
    }

    public static void notifyOnAdClose(Context context, IBaseAd baseAd) {
        EventReportUtils.reportClose(baseAd);
    }

    /**
     * 切换测试环境
     *
     * @param envType 环境类型
     */
    public static void switchTestEnvType(Context context, int envType) {
        TestEnvManager.setEnvType(context, envType);
    }
}
