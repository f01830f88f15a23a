/*
 * Carries init settings into SearchManager: the support versions matched against the remote
 * service, the local analyzer configuration and an optional logger.
 */
package com.oplus.dmp.sdk;

import androidx.annotation.Keep;

import com.oplus.dmp.sdk.analyzer.local.dict.entity.LocalAnalyzerConfigure;
import com.oplus.dmp.sdk.common.log.ILogger;

/**
 * SDK初始化配置类
 **
 */

@Keep
public class InitConfig {

    private final int[] mSupportVersions;
    private final LocalAnalyzerConfigure mLocalAnalyzerConfigure;
    /**
     * The only field that can change after construction. When it is left null, SearchManager.init
     * falls back to Logger.init(false).
     */
    private ILogger mLogger;

    /**
     * @param supportVersions 支持版本
     */
    public InitConfig(int[] supportVersions) {
        mSupportVersions = supportVersions;
        // Without an explicit configuration, this constructor uses a default built by
        // LocalAnalyzerConfigure.Builder.
        mLocalAnalyzerConfigure = new LocalAnalyzerConfigure.Builder().build();
    }

    public InitConfig(int[] supportVersions, LocalAnalyzerConfigure localAnalyzerConfigure) {
        mSupportVersions = supportVersions;
        mLocalAnalyzerConfigure = localAnalyzerConfigure;
    }

    public LocalAnalyzerConfigure getLocalAnalyzerConfigure() {
        return mLocalAnalyzerConfigure;
    }

    public ILogger getLogger() {
        return mLogger;
    }

    public int[] getSupportVersions() {
        return mSupportVersions;
    }

    public void setLogger(ILogger logger) {
        mLogger = logger;
    }
}
