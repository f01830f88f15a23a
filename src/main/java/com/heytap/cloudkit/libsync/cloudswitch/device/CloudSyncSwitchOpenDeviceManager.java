/*
 * Offers three entry points around the configured sync switch. The first asks the server which
 * devices have that switch open and delivers the list through a callback. The second opens the
 * device-list screen by intent action after a login check. The third reads a boolean meta-data
 * flag from the com.heytap.cloud package to decide whether that screen is supported. All three
 * take the switch name from CloudKitSwitchConfig, and the class is a stateless singleton held by
 * Holder.
 */
package com.heytap.cloudkit.libsync.cloudswitch.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cb.SideNavigationAdapter;

import com.heytap.cloudkit.libcommon.netrequest.CloudHttpProxy;
import com.heytap.cloudkit.libcommon.netrequest.bean.CloudBaseResponse;
import com.heytap.cloudkit.libcommon.netrequest.error.CloudKitError;
import com.heytap.cloudkit.libcommon.utils.CloudDeviceInfoUtil;
import com.heytap.cloudkit.libsync.cloudswitch.bean.GetSyncSwitchOpenDeviceResponse;
import com.heytap.cloudkit.libsync.cloudswitch.bean.SwitchNameRequest;
import com.heytap.cloudkit.libsync.cloudswitch.bean.SyncSwitchOpenDeviceInfo;
import com.heytap.cloudkit.libsync.cloudswitch.config.CloudKitSwitchConfig;
import com.heytap.cloudkit.libsync.netrequest.CloudHostService;

import cloud.melberio.CloudAccountManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cloudcontext.CloudAppContext;

import ka.SwitchManager;

import app.logging.Logger2;

import fenvenia.CloudServiceFactory;

public class CloudSyncSwitchOpenDeviceManager {
    private static final String ACTION_SYNC_SWITCH_DEVICE_LIST =
            "com.heytap.cloud.action.SYNC_SWITCH_DEVICE_LIST";

    private static final String KEY_APP_ID = "key_app_id";

    private static final String KEY_SWITCH_STATE = "key_switch_state";

    private static final String KEY_SWITCH_NAME = "key_switch_name";

    /**
     * Meta-data key read by isSupportSyncSwitchOpenDeviceList from the com.heytap.cloud
     * application entry.
     */
    private static final String SYNC_SWITCH_DEVICE_LIST_METADATA = "sync_switch_device_list";


    private static final String TAG = "CloudSyncSwitchOpenDeviceManager";

    private CloudSyncSwitchOpenDeviceManager() {

    }

    /**
     * Returns the single instance that Holder creates when Holder is first initialized.
     */
    public static CloudSyncSwitchOpenDeviceManager getInstance() {
        return Holder.sCloudSyncSwitchOpenDeviceManager;
    }

    public static class Holder {
        private static CloudSyncSwitchOpenDeviceManager sCloudSyncSwitchOpenDeviceManager = new CloudSyncSwitchOpenDeviceManager();

        private Holder() {
        }
    }

    /**
     * After the server request returns, exactly one of the two methods is called, and onSuccess
     * never receives a null list.
     */
    public interface ICloudSyncSwitchOpenDeviceListCallback {
        void onSuccess(List<SyncSwitchOpenDeviceInfo> syncSwitchOpenDeviceInfoList);

        void onError(CloudKitError cloudKitError);
    }

    /**
     * 获取已打开同步开关的设备列表
     */
    public void getSyncSwitchOpenDeviceList(ICloudSyncSwitchOpenDeviceListCallback callback) {
        // Without a callback there is no way to deliver a result, so no request is sent at all.
        if (callback == null) {
            Logger2.error(TAG, "getSyncSwitchOpenDeviceList, callback is null");
            return;
        }
        SideNavigationAdapter.execute(() -> {
            Logger2.info(TAG, "getSyncSwitchOpenDeviceList, start");

            String syncSwitchName = CloudKitSwitchConfig.getSyncSwitchName();
            SwitchNameRequest switchNameRequest = new SwitchNameRequest();
            // The request carries one name, and the same name is used below to look up the
            // response map, which is keyed by switch name.
            switchNameRequest.setSwitchNameList(Arrays.asList(syncSwitchName));

            CloudHostService cloudHostService = CloudServiceFactory.createCloudService(CloudHostService.class);
            CloudBaseResponse<GetSyncSwitchOpenDeviceResponse> cloudBaseResponse =
                    CloudHttpProxy.execute(cloudHostService.getSyncSwitchOpenDeviceList(switchNameRequest));
            // Success needs code 200 together with non-null data and a non-null map; for example,
            // code 200 with null data falls through to the error path, which reports code "200".
            if (cloudBaseResponse.code == 200) {
                GetSyncSwitchOpenDeviceResponse getSyncSwitchOpenDeviceResponse =
                        cloudBaseResponse.data;
                if (getSyncSwitchOpenDeviceResponse != null && getSyncSwitchOpenDeviceResponse.getSwitchOpenDeviceMap() != null) {
                    List<SyncSwitchOpenDeviceInfo> syncSwitchOpenDeviceInfoList =
                            getSyncSwitchOpenDeviceResponse.getSwitchOpenDeviceMap().get(syncSwitchName);
                    // A response that omits this switch name yields an empty list rather than
                    // null.
                    if (syncSwitchOpenDeviceInfoList == null) {
                        syncSwitchOpenDeviceInfoList = new ArrayList<>();
                    }
                    callback.onSuccess(syncSwitchOpenDeviceInfoList);
                    return;
                }
            }
            // The error carries the server code as text plus errmsg, so a 500 response produces an
            // error formatted with "500".
            CloudKitError cloudKitError = CloudKitError.createByFormat(
                    CloudKitError.GET_SYNC_SWITCH_OPEN_DEVICE_LIST_ERROR,
                    String.valueOf(cloudBaseResponse.code), cloudBaseResponse.errmsg);
            // Copies the server response details onto the error before it is logged and returned.
            CloudKitError.setServerRspInfo(cloudKitError, cloudBaseResponse);
            Logger2.error(TAG, "getSyncSwitchOpenDeviceList, error = " + cloudKitError);
            callback.onError(cloudKitError);
        });
    }

    /**
     * Reports problems as a returned CloudKitError instead of throwing: a not-login error, a
     * launch error, or NO_ERROR.
     */
    public CloudKitError gotoCloudDeviceListActivity(Context context) {
        boolean isLogin = CloudAccountManager.getInstance().isLogin();
        if (!isLogin) {
            return CloudKitError.createNotLoginError();
        }

        // Any exception while building or starting the intent, such as no activity resolving the
        // action, is mapped to GOTO_CLOUD_DEVICE_LIST_ACTIVITY_ERROR.
        try {
            Intent intent = new Intent(ACTION_SYNC_SWITCH_DEVICE_LIST);
            intent.putExtra(KEY_APP_ID, CloudAppContext.getCloudConfig().getAppId());
            // Together with the app id and the switch name, this tells the target screen which
            // switch to show and what state SwitchManager currently holds for TAG.
            intent.putExtra(KEY_SWITCH_STATE, SwitchManager.getInstance().getSwitchState(TAG));
            intent.putExtra(KEY_SWITCH_NAME, CloudKitSwitchConfig.getSyncSwitchName());
            context.startActivity(intent);
        } catch (Exception ex) {
            Logger2.error(TAG, "gotoCloudDeviceListActivity, e = " + ex);
            return CloudKitError.GOTO_CLOUD_DEVICE_LIST_ACTIVITY_ERROR;
        }
        return CloudKitError.NO_ERROR;
    }

    /**
     * Returns false when the cloud app is disabled, when the package is not installed (the lookup
     * exception is caught), when it has no meta-data, or when the flag is absent or false.
     */
    public boolean isSupportSyncSwitchOpenDeviceList(Context context) {
        if (CloudDeviceInfoUtil.isCloudAppDisabled(context)) {
            Logger2.warn(TAG, "isSupportSyncSwitchOpenDeviceList, cloud app is disabled");
            return false;
        }

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    "com.heytap.cloud", PackageManager.GET_META_DATA);
            if (appInfo.metaData == null) {
                Logger2.warn(TAG, "isSupportSyncSwitchOpenDeviceList, metaData is null");
                return false;
            }
            // Bundle.getBoolean returns false for a missing key, so a package that lacks this
            // entry counts as unsupported.
            boolean isSupport = appInfo.metaData.getBoolean(SYNC_SWITCH_DEVICE_LIST_METADATA);
            Logger2.warn(TAG, "isSupportSyncSwitchOpenDeviceList, isSupport = " + isSupport);
            return isSupport;
        } catch (Exception ex) {
            Logger2.error(TAG, "isSupportSyncSwitchOpenDeviceList, e = " + ex);
            return false;
        }
    }
}
