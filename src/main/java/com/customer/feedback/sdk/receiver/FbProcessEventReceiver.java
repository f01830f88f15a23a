/*
 * Handles broadcasts that start a log upload or report a new account token, keyed by
 * "intent_fb_callback_key". The key is read through IntentHelper with an empty default, so an
 * absent key falls through to the logging default case. The upload runs on a new thread: it
 * compresses and uploads the logs, then sends an event with the key "intent_delete_gz_file", which
 * FbEventReceiver's delete case matches. The upload response is decoded only for logging.
 */
package com.customer.feedback.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.customer.feedback.sdk.FeedbackHelper;
import com.customer.feedback.sdk.log.CompressedLogGenerator;
import android.util.Log;
import com.customer.feedback.sdk.util.IntentHelper;

import java.io.UnsupportedEncodingException;

public class FbProcessEventReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "FbProcessEventReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle bundle = intent.getExtras();
        // Broadcasts without extras are dropped before the key is read.
        if (bundle == null) {
            return;
        }
        String type = IntentHelper.getStringExtra(intent, "intent_fb_callback_key", "");
        Log.d(LOG_TAG, "[FbProcessEventReceiver--onReceive()]type：" + type);

        switch (type) {
            case "intent_upload_fb_log":
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 后台压缩日志文件，并上传
                        byte[] buf = CompressedLogGenerator.uploadLog(FeedbackHelper.getFid(), context.getApplicationContext());
                        // A fresh bundle that hides the outer one. The delete event is sent before
                        // the upload result is checked, so the gz files are cleaned up whether the
                        // upload returned data or null.
                        Bundle bundle = new Bundle();
                        bundle.putString("intent_fb_callback_key", "intent_delete_gz_file");
                        IntentHelper.sendEventBroadcast(context.getApplicationContext(), bundle);

                        if (buf == null) {
                            Log.d(LOG_TAG, "buf after return  = null");
                        } else {
                            String json = null;
                            try {
                                // If decoding throws, json stays null and the log line shows null.
                                json = new String(buf, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                Log.e(LOG_TAG, " UnsupportedEncodingException ： " + e.getMessage());
                            }
                            Log.d(LOG_TAG, "upload log return json = " + json);
                        }
                    }
                });
                th.start();
                break;

            case "intent_fb_token":
                if (FeedbackHelper.getOnTokenChangedListener() != null) {
                    // The token is saved and reported only while a listener is registered; without
                    // one the broadcast changes nothing.
                    FeedbackHelper.setAccountToken(bundle.getString("intent_fb_token_value"));
                    FeedbackHelper.getOnTokenChangedListener().onTokenChanged(bundle.getString("intent_fb_token_value"));
                }
                break;

            default:
                Log.d(LOG_TAG, "[onReceive]: No broadcast of the specified type was matched");
                break;
        }
    }
}
