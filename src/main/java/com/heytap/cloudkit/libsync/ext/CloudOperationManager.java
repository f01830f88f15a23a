/*
 * Fetches operation data for a module from the cloud host service and hands the outcome to a
 * caller-supplied callback. One lazily created instance is shared through getInstance.
 * getOperationData submits the request to ThreadHandlerUtil and runs it through CloudHttpProxy. A
 * 200 code goes to onSuccess, and any other code goes to onError with a CloudKitError built from
 * the code and the server message.
 */
package com.heytap.cloudkit.libsync.ext;

import utils.ThreadHandlerUtil;

import com.heytap.cloudkit.libcommon.netrequest.CloudHttpProxy;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.error.CloudKitError;
import com.heytap.cloudkit.libsync.netrequest.CloudHostService;

import java.net.HttpURLConnection;

import app.logging.Logger2;

import fenvenia.CloudServiceFactory;

public class CloudOperationManager {

    public static final String TAG = "CloudOperationManager";

    private CloudOperationManager() {
    }

    private static volatile CloudOperationManager sINSTANCE;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the locked second check stops two threads that both saw null from each
     * creating one.
     */
    public static CloudOperationManager getInstance() {
        if (sINSTANCE == null) {
            synchronized (CloudOperationManager.class) {
                if (sINSTANCE == null) {
                    sINSTANCE = new CloudOperationManager();
                }
            }
        }
        return sINSTANCE;
    }

    public void getOperationData(String name, String version, String param, ICloudOperationsCallback callback) {
        // With no callback there is nobody to report to, so the request is not sent at all.
        if (callback == null) {
            return;
        }
        ThreadHandlerUtil.execute(() -> {
            Logger2.info(TAG, "getOperationData module:" + name + " requestPath:" + version + " requestData:" + param);
            CloudHostService cloudHostService = CloudServiceFactory.createCloudService(CloudHostService.class);
            CloudBaseResponse<String> execute = CloudHttpProxy.execute(cloudHostService.getOperationData(name, version, param));
            int code = execute.code;
            // Only an exact 200 counts as success; any other code, including other 2xx values,
            // goes to the error branch.
            if (code == HttpURLConnection.HTTP_OK) {
                callback.onSuccess(execute.data);
            } else {
                //            反馈错误码到消费者
                CloudKitError cloudKitError = CloudKitError.createByFormat(CloudKitError.GET_OPERATION_ERROR, String.valueOf(code), execute.errmsg);
                CloudKitError.setServerRspInfo(cloudKitError, execute);
                Logger2.error(TAG, "getOperationData error" + cloudKitError);
                // The version argument is passed back so the caller can tell which request failed.
                callback.onError(version, cloudKitError);
            }
        });

    }

    public interface ICloudOperationsCallback {
        void onSuccess(String result);

        void onError(String version, CloudKitError error);
    }
}
