/*
 * Routes feedback SDK event broadcasts by the string stored under "intent_fb_callback_key" to
 * listeners held by FeedbackHelper and CallbackRegistry, or to log file routines. The upload and
 * customer-log events first store the server and REST URLs from the extras in ServerConfig, so the
 * listener that runs next can use them. Deleting gz files runs on a new thread, while
 * compressed-file generation runs on the thread that calls onReceive. Each listener is looked up
 * when the broadcast arrives and skipped if unset, so an event that arrives before registration is
 * only logged.
 */
package com.customer.feedback.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.customer.feedback.sdk.FeedbackHelper;
import com.customer.feedback.sdk.config.ServerConfig;
import com.customer.feedback.sdk.log.LogFileCleaner;
import com.customer.feedback.sdk.log.CompressedLogGenerator;
import android.util.Log;
import com.customer.feedback.sdk.util.CallbackRegistry;

/**
 * 接收广播，处理反馈相关的回调事件
 */
public class FbEventReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "FbEventReceiver";

    /**
     * Reassigned on every broadcast, so it holds only the helper found by the most recent
     * onReceive.
     */
    public FeedbackHelper feedbackHelper;

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        String type = bundle.getString("intent_fb_callback_key");

        Log.d(LOG_TAG, "[onReceive()]:type = " + type);

        // A null helper ends handling before the switch, including the cases that only use the
        // static CallbackRegistry or ServerConfig.
        feedbackHelper = FeedbackHelper.getInstance(context.getApplicationContext());

        if (feedbackHelper == null) {
            Log.e(LOG_TAG, "[onReceive()]:feedbackHelper is null");
            return;
        }

        switch (type) {
            case "intent_network_status":
                Log.d(LOG_TAG, "[onReceive()]getNetworkStatusListener() == null： " + (feedbackHelper.getNetworkStatusListener() == null));
                if (feedbackHelper.getNetworkStatusListener() != null) {
                    // A missing value is read as false and still passed to the listener.
                    boolean status = bundle.getBoolean("intent_fb_callback_value", false);
                    feedbackHelper.getNetworkStatusListener().returnNetworkStatus(status);
                }
                break;

            case "intent_upload_callback":
                Log.d(LOG_TAG, "[onReceive()] getUploadListener() == null： " + (CallbackRegistry.getUploadListener() == null));
                String serverUrl = bundle.getString("SERVER_URL");
                String restUrl = bundle.getString("REST_URL");
                // The URLs are stored whether or not an upload listener is registered, and may be
                // null when the extras lack them.
                ServerConfig.setServerUrls(serverUrl, restUrl);

                if (CallbackRegistry.getUploadListener() != null) {
                    boolean uploadStatus = bundle.getBoolean("intent_fb_callback_value", false);
                    CallbackRegistry.getUploadListener().onUploaded(uploadStatus);
                }
                break;

            case "intent_h5_callback":
                Log.d(LOG_TAG, "[onReceive()] getH5Callback() == null： " + (CallbackRegistry.getH5Callback() == null));
                if (CallbackRegistry.getH5Callback() != null) {
                    // An absent code arrives as 0, and an absent message or data arrives as null.
                    int code = bundle.getInt("intent_h5_callback_code", 0);
                    String msg = bundle.getString("intent_h5_callback_msg");
                    String data = bundle.getString("intent_h5_callback_data");
                    CallbackRegistry.getH5Callback().callback(code, msg, data);
                }
                break;

            case "intent_generate_compressed_file":
                Log.d(LOG_TAG, "[onReceive()]:type  INTENT_GENERATE_COMPRESSED_FILE");
                // Runs synchronously inside onReceive, unlike the delete case below.
                CompressedLogGenerator.generateCompressedFile(context.getApplicationContext());
                break;

            case "intent_delete_gz_file":
                Log.d(LOG_TAG, "[onReceive()]:type INTENT_DELETE_GZ_FILE");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty custom log path selects the default gz location;
                        // otherwise the gz path is taken from FeedbackHelper.
                        if (TextUtils.isEmpty(FeedbackHelper.getCustomLogPath())) {
                            LogFileCleaner.deleteDefaultGzFiles();
                        } else {
                            LogFileCleaner.deleteGzFiles(FeedbackHelper.getLogGzPath());
                        }
                    }
                }).start();
                break;

            case "intent_customer_log_callback":
                Log.d(LOG_TAG, "[onReceive()] getCustomerLogCallback() == null： " + (FeedbackHelper.getCustomerLogCallback() == null));
                String serverUrl2 = bundle.getString("SERVER_URL");
                String restUrl2 = bundle.getString("REST_URL");
                // Same URL handling as the upload case, done before the customer log callback is
                // checked.
                ServerConfig.setServerUrls(serverUrl2, restUrl2);
                if (FeedbackHelper.getCustomerLogCallback() != null) {
                    FeedbackHelper.getCustomerLogCallback().startUploadCustomerLog();
                }
                break;

            default:
                Log.d(LOG_TAG, "[onReceive]: No broadcast of the specified type was matched");
                break;
        }
    }
}
