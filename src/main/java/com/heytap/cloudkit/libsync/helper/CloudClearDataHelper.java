/*
 * Resets per-user sync state when a user's data must be dropped, with one path for the business
 * app and one for the service side. Both paths share clearUserDataInMemory, which resets static
 * interceptor and routing state. The app path also clears the sync status, the private system
 * version and the function scope. The service path also deletes stored private-type transfer
 * entries and their repeat-transfer records.
 */
package com.heytap.cloudkit.libsync.helper;

import com.heytap.cloudkit.libsync.ext.CloudSyncManager;
import com.heytap.cloudkit.libsync.io.CalraDexManager;
import com.heytap.cloudkit.libsync.io.scheduler.CloudRepeatTransferInterceptor;
import com.heytap.cloudkit.libsync.metadata.CloudMetaDataSyncMgr;
import com.heytap.cloudkit.libsync.service.CloudDataType;

import app.elvavel.CalraDexRouteController;

import cloud.landevex.ClientQpsInterceptor;
import cloud.landevex.Code301Interceptor;
import cloud.landevex.CloudHeaderInterceptor;

import cloud.calveto.CloudSpClient;

public class CloudClearDataHelper {

    private CloudClearDataHelper() {
    }

    public static void clearUserDataByBizApp() {
        //        清除数据
        CloudSyncManager.getInstance().clearUserStatus();
        clearUserDataInApp();
    }

    private static void clearUserDataInApp() {
        clearUserDataInMemory();
        CloudMetaDataSyncMgr.clearSysVersionByDataType(CloudDataType.PRIVATE);
        CloudSpClient.getInstance().setFunctionScope(null);
    }

    /**
     * Touches only static, in-process state, which is why both the app path and the service path
     * call it.
     */
    private static void clearUserDataInMemory() {
        CloudHeaderInterceptor.setSchr("");
        CalraDexRouteController.clearMgc();
        Code301Interceptor.clearReplacedHost();
        ClientQpsInterceptor.clearRequestTimes();
    }

    public static void clearUserDataInService() {
        //        清除数据
        clearUserDataInMemory();
        CalraDexManager.deleteByDataType(CloudDataType.PRIVATE);
        CloudRepeatTransferInterceptor.removeRecords(CloudDataType.PRIVATE);
    }

}
