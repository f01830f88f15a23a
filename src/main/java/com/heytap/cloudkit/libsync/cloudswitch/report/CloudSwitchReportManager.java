/*
 * Uploads the sync switch state and keeps a persisted marker under the sync switch name so that
 * failed uploads can be retried. reportImpl writes NO_SYNC before the upload and SYNCED after it
 * succeeds. reportUnSyncSwitchImpl re-uploads the cached switch state when needSyncSwitchReport
 * sees NO_SYNC. The singleton registers itself as a network listener when it is created. report
 * and reportUnSyncSwitch hand their work to SideNavigationAdapter.execute, while the synchronized
 * Impl methods do it directly.
 */
package com.heytap.cloudkit.libsync.cloudswitch.report;

import cb.NetworkMonitor;
import cb.SideNavigationAdapter;

import com.heytap.cloudkit.libsync.cloudswitch.bean.CloudSwitchState;
import com.heytap.cloudkit.libsync.cloudswitch.bean.CloudSwitchSyncType;
import com.heytap.cloudkit.libsync.cloudswitch.bean.SetSwitchStateResult;
import com.heytap.cloudkit.libsync.cloudswitch.config.CloudKitSwitchConfig;
import com.heytap.cloudkit.libsync.cloudswitch.datasource.CloudSwitchCacheDataSource;
import com.heytap.cloudkit.libsync.cloudswitch.datasource.GetSwitchCacheResult;
import com.heytap.cloudkit.libsync.cloudswitch.datasource.http.CloudHttpSwitchRepository;
import com.heytap.cloudkit.libsync.cloudswitch.log.CloudSwitchLogger;
import com.heytap.cloudkit.libsync.service.CloudDataType;

import cloud.melberio.CloudAccountManager;

import cloudcontext.CloudAppContext;

import cloud.calveto.CloudSpClient;

/** 开关上报：
 上报前将同步开关保存为未同步状态(NO_SYNC)，服务端返回成功后保存为已上报状态(SYNCED)。
 未上报的同步开关在首次网络连接或调用reportUnSyncSwitch时补报。
 */
public class CloudSwitchReportManager implements NetworkMonitor.NetworkListener {
    private static final String TAG = "CloudSwitchReportManager";

    private CloudSwitchReportManager() {
        // Registering in the constructor makes the listener active from the first getInstance
        // call.
        init();
    }

    public static CloudSwitchReportManager getInstance() {
        return CloudSwitchReportManager.Holder.cloudSwitchReportManager;
    }

    /**
     * Stays true until the first onNetConnected completes a retry, which limits the
     * connection-triggered retry to once for this instance.
     */
    private boolean isOnNetConnectedReport =true;

    private void init() {
        NetworkMonitor.addListener(this);
    }

    private boolean needSyncSwitchReport(){
        if(!CloudAccountManager.getInstance().isLogin()){
            CloudSwitchLogger.w(TAG,"needSyncSwitchReport not login");

            return false;
        }
        // getInt returns -1 when nothing has been stored; only a stored value equal to NO_SYNC's
        // type makes the report pending.
        int cloudSwitchSyncType = CloudSpClient.getInstance().getInt(CloudKitSwitchConfig.getSyncSwitchName(),CloudDataType.PRIVATE, -1);

        CloudSwitchLogger.i(TAG,"needSyncSwitchReport syncType:" + cloudSwitchSyncType);

        if(cloudSwitchSyncType == CloudSwitchSyncType.NO_SYNC.getSyncType()){
            return true;
        }
        return false;
    }

    private void setSyncSwitchNeedReport(CloudSwitchState cloudSwitchState, CloudSwitchSyncType cloudSwitchSyncType){
        try{
            // Only the configured sync switch is tracked. States for other switch names are still
            // uploaded but leave the marker untouched.
            if (CloudKitSwitchConfig.getSyncSwitchName().equals(cloudSwitchState.getSwitchName())) {
                CloudSpClient.getInstance().setInt(CloudKitSwitchConfig
                                .getSyncSwitchName(),
                        cloudSwitchSyncType.getSyncType(),CloudDataType.PRIVATE);
                CloudSwitchLogger.i(TAG, "setSyncSwitchNeedReport cloudSwitchSyncType:"
                        +cloudSwitchSyncType.getSyncType() + " cloudSwitchState:" + cloudSwitchState);
            }
        }catch (Exception e){
            CloudSwitchLogger.e(TAG,"setSyncSwitchNeedReport exception :" + e.getMessage());
        }

    }

    /**
     * Network type changes are ignored; only onNetConnected drives a retry.
     */
    @Override
    public void onNetChange(int netType) {

    }

    @Override
    public void onNetConnected() {
        if (isOnNetConnectedReport) {
            CloudSwitchLogger.i(TAG, "onNetConnected reportUnSyncSwitchImpl");
            // Passing true skips the login and marker checks, so the cached state is uploaded
            // whenever the cache read succeeds. The flag is cleared only after the call returns,
            // so if the call throws, the next connection tries again.
            reportUnSyncSwitchImpl(true);
            isOnNetConnectedReport = false;
        }
    }

    /**
     * Returns at once; the upload and the marker writes happen in the task handed to
     * SideNavigationAdapter.execute.
     */
    public void report(CloudSwitchState cloudSwitchState) {
        SideNavigationAdapter.execute(() -> reportImpl(cloudSwitchState));
    }

    /**
     * Synchronized so that a direct report and a retry cannot interleave their NO_SYNC and SYNCED
     * writes.
     */
    public synchronized void reportImpl(CloudSwitchState cloudSwitchState) {
        CloudSwitchLogger.i(TAG, "reportImpl start " + cloudSwitchState);
        // Marking NO_SYNC before uploading means that a failed or interrupted upload leaves the
        // switch pending for reportUnSyncSwitch or the next onNetConnected.
        setSyncSwitchNeedReport(cloudSwitchState, CloudSwitchSyncType.NO_SYNC);
        SetSwitchStateResult setSwitchStateResult = CloudHttpSwitchRepository.uploadSwitchState(cloudSwitchState);
        if (setSwitchStateResult.getCloudKitError().isSuccess()) {
            CloudSwitchLogger.i(TAG, "reportImpl success " + cloudSwitchState);
            setSyncSwitchNeedReport(cloudSwitchState, CloudSwitchSyncType.SYNCED);
        } else {
            // On failure the marker stays NO_SYNC, so a later retry will pick this switch up
            // again.
            CloudSwitchLogger.e(TAG, "reportImpl error " + setSwitchStateResult.getCloudKitError() + " " + cloudSwitchState);
        }
    }

    public void reportUnSyncSwitch(){
        // Unlike report, this path catches and logs any exception thrown while the retry runs.
        SideNavigationAdapter.execute(() ->{
            try{
                reportUnSyncSwitchImpl(false);
            }catch (Exception e){
                CloudSwitchLogger.e(TAG,"reportUnSyncSwitch exception " + e.getMessage());
            }
        });

    }
    public synchronized void reportUnSyncSwitchImpl(boolean filterNetWork){
        // The false path, from reportUnSyncSwitch, requires a login and a pending NO_SYNC marker;
        // the true path, from onNetConnected, skips both checks.
        if(!filterNetWork) {
            if (!needSyncSwitchReport()) {
                CloudSwitchLogger.i(TAG, "reportUnSyncSwitch no need report ");
                return;
            }
        }
        // Uploads the locally cached state rather than a caller-supplied one, so the latest cached
        // value is what reaches the server.
        GetSwitchCacheResult getSwitchCacheResult = CloudSwitchCacheDataSource.getSwitch(CloudAppContext.getAppContext(), CloudKitSwitchConfig.getSyncSwitchName());
        if(!getSwitchCacheResult.isSuccess){
            CloudSwitchLogger.e(TAG,"reportUnSyncSwitches getSwitchCacheResult fail " + getSwitchCacheResult.errorMsg);
            return;
        }
        CloudSwitchState cloudSwitchState = getSwitchCacheResult.cloudSwitchState;
        if(cloudSwitchState == null){
            CloudSwitchLogger.e(TAG,"reportUnSyncSwitches cloudSwitchState is null ");
            return;
        }
        // This nested call takes the same monitor again, which Java allows because synchronized
        // locks are reentrant.
        reportImpl(cloudSwitchState);
    }

    public static class Holder{
        private static final CloudSwitchReportManager cloudSwitchReportManager = new CloudSwitchReportManager();

        private Holder() {
        }
    }
}
