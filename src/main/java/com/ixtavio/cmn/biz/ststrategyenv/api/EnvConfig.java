/*
 * Picks the address the strategy config is fetched from and passes a few other config calls
 * through to CloudConfigUpdater and LocalConfig. getSTConfigUrl reads three sources, each logged,
 * and returns a single non-empty choice or an empty string.
 */
package com.ixtavio.cmn.biz.ststrategyenv.api;

import android.content.Context;
import android.text.TextUtils;

import brand.BrandUtils;

import cloudconfig.CloudConfigReader;
import cloudconfig.CloudConfigUpdater;

import com.ixtavio.acs.st.utils.LogUtil;
import com.ixtavio.cmn.envdev.api.EnvDevConfig;

import localconfig.LocalConfig;

/**
 * 环境配置类
 *
 */
public class EnvConfig {
    public static final String TAG = "EnvConfig";

    /**
     * 拿到获取的获取 sdk 策略的url
     * 优先获取调试服地址
     * 然后获取云控点地址
     * 如果以上都没有则读取本地 sdk 默认的地址
     */
    public static String getSTConfigUrl(Context context) {
        // All four start empty rather than null, so a null context yields an empty string.
        String realUrl = "";
        String testUrl = "";
        String cloudUrl = "";
        String localUrl = "";
        if (context != null) {
            //查看是否有调试测试服地址
            try {
                // Any failure here is swallowed. A thrown lookup leaves testUrl empty, and a null
                // result makes replace throw and leaves it null; the emptiness check below treats
                // both as absent.
                testUrl = EnvDevConfig.getSTConfigUrl(context);
                testUrl = testUrl.replace("http:", "https:");
                LogUtil.d(TAG, "getSTConfigUrl ====> test url is " + testUrl);
            } catch (Throwable t) {
            }
            //查看是否有云控点的地址
            cloudUrl = CloudConfigReader.getUrl(context, BrandUtils.getBrand(context), true);
            LogUtil.d(TAG, "getSTConfigUrl ====> cloudConfig url is " + cloudUrl);
            //读取本地 sdk 默认的地址
            localUrl = LocalConfig.getUrl(context);
            LogUtil.d(TAG, "getSTConfigUrl ====> local StConfig url is " + localUrl);
            if (!TextUtils.isEmpty(cloudUrl)) {
                realUrl = cloudUrl;
            } else {
                realUrl = localUrl;
            }
        }
        // Checked after the cloud-or-local choice, so a non-empty test address overrides both.
        if (!TextUtils.isEmpty(testUrl)) {
            realUrl = testUrl;
        }
        LogUtil.d(TAG, "getSTConfigUrl ====> final return url : " + realUrl);
        return realUrl;
    }

    /**
     * 更新云控配置
     *
     */
    public static void updateCloudConfig(Context context, String region) {
        CloudConfigUpdater.update(context, region);
    }

    /**
     * 替换默认的上报地址
     */
    public static String replaceDefaultConfigUploadUrl(Context context, String bannerUid) {
        return LocalConfig.replaceDefaultConfigUploadUrl(context, bannerUid);
    }

    /**
     * 判断是否为海外环境
     *
     * @return true 是海外环境，false 不是海外环境
     */
    public static boolean isOverseas() {
        return LocalConfig.isOverseas();
    }

}
