/*
 * Runs a one-time startup check and fire-and-forget network calls for init and logout.
 * initCheckUpload triggers a log upload check and an unsynced-switch report once per process,
 * guarded by a volatile flag and a class lock. requestInitOnPush and requestLogout each submit a
 * task to ThreadHandlerUtil and only log what comes back.
 */
package com.heytap.cloudkit.libsync.init;

import utils.ThreadHandlerUtil;

import com.heytap.cloudkit.libcommon.netrequest.CloudCommonService;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libsync.cloudswitch.report.CloudSwitchReportManager;
import com.heytap.cloudkit.libsync.netrequest.CloudHostService;

import d10.s_2;

import java.net.HttpURLConnection;

import cloudinit.CloudInitUtil;

import cloudlog.Logger2;

import fenvenia.CloudServiceFactory;

import cloud.landevex.CtaInterceptor;

public class CloudInitManager {
    private static final String TAG = "CloudInitManager";

    /**
     * Set only after the upload check and switch report have run; it stays false while CTA is not
     * accepted, so later calls try again.
     */
    private static volatile boolean isCheckUpload = false;

    public static void asyncInitCheckUpload() {
        ThreadHandlerUtil.executeAsync(CloudInitManager::initCheckUpload);
    }

    public static void initCheckUpload() {
        //        双重检测
        if (isCheckUpload) {
            return;
        }
        // The second check inside the lock keeps two threads that both passed the first check from
        // both reporting.
        synchronized (CloudInitManager.class) {
            if (isCheckUpload) {
                return;
            }
            // Without CTA acceptance nothing is sent and the flag is left unset.
            if (CtaInterceptor.isCtaAccepted()) {
                Logger2.checkUpload();
                CloudSwitchReportManager.getInstance().reportUnSyncSwitch();
                isCheckUpload = true;
            }
        }
    }

    public static void requestInitOnPush() {
        ThreadHandlerUtil.execute(() -> {
            CloudCommonService cloudService = CloudServiceFactory.createCloudService(CloudCommonService.class);
            Logger2.info(TAG, "requestInitOnPush");
            CloudInitUtil.requestInitFromNet(cloudService);
        });
    }

    public static void requestLogout() {
        ThreadHandlerUtil.execute(() -> {
            // Any failure, including a network exception, is caught and logged so it never escapes
            // the background task.
            try {
                CloudHostService cloudService = CloudServiceFactory.createCloudService(CloudHostService.class);
                s_2 response = cloudService.requestLogout().execute();

                if (response != null && HttpURLConnection.HTTP_OK == response.b()) {
                    CloudBaseResponse<String> response3from = (CloudBaseResponse<String>) response.a();
                    Logger2.info(TAG, "get requestLogout is:" + response3from);
                } else {
                    Logger2.info(TAG, "get requestLogout response null :" + response);
                }
            } catch (Exception exception) {
                Logger2.info(TAG, "requestLogout catch error is:" + exception.getMessage());
            }
        });
    }
}
