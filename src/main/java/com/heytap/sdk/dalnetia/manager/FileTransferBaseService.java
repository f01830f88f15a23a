/*
 * Bound service base that receives file-transfer status messages through a Messenger and hands
 * them to a subclass. onCreate builds a PushMessengerHandler on the main looper and wraps it in a
 * Messenger. onBind takes that Messenger's binder once and reuses it afterwards. For message 101,
 * the handler unpacks the file list and batch description from the Bundle and passes them to
 * handleFileTransfer on the main thread. Each lifecycle step stops early when
 * CloudPackageHelper.isServiceAvailable reports false, so no handler, messenger or binder is set
 * up and onBind returns null.
 */
package com.heytap.sdk.dalnetia.manager;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.heytap.cloud.sdk.base.CloudLog;

import java.util.List;

import common.CloudPackageHelper;
import common.CloudSdkLog;
import common.WeakServiceHandler;

public abstract class FileTransferBaseService extends Service {
    public Messenger mMessenger;
    public Handler mHandler;
    public IBinder mBinder;

    /**
     * Overridable; onCreate builds the Messenger only if mHandler is non-null after this call, so
     * a subclass that leaves it null gets no binder.
     */
    public void createHandler() {
        mHandler = new PushMessengerHandler(this, getMainLooper());
    }

    /**
     * Static nested class, so it holds no implicit reference to the enclosing service instance.
     */
    public static class PushMessengerHandler extends WeakServiceHandler {

        public PushMessengerHandler(FileTransferBaseService originalObject, Looper originalLooper) {
            super(originalObject, originalLooper);
        }

        @Override
        public void dispatchMessage(Message msg, Object originalObject) {
            this.processMessage(msg, (FileTransferBaseService) originalObject);
        }

        public void processMessage(Message msg, FileTransferBaseService service) {
            CloudLog.logDebug("FileTransferBaseService", "PushMessengerHandler handleMessage " + msg.what + ", msg.arg1:" + msg.arg1);
            Bundle data = msg.getData();
            // The class loader is set before any read so the parcelable file-status entries can be
            // unmarshalled with this SDK's classes.
            data.setClassLoader(getClass().getClassLoader());

            CloudLog.logDebug("FileTransferBaseService", "handleMessage() msg id = " + msg.what + ", msgType = " + msg.arg1);
            switch (msg.what) {
                case 101:
                    // Raw List of whatever parcelables the sender stored under this key; a missing
                    // key gives null, which is passed on unchanged.
                    List files = data.getParcelableArrayList("DalneTiaShareConstants_KEY_FILES_STATUS");
                    String batchDes = data.getString("DalneTiaShareConstants_KEY_BATCH_DES");
                    service.handleFileTransfer(files, batchDes);
                    break;
                // Any other message id is only logged and otherwise ignored.
                default:
                    CloudSdkLog.log("FileTransferBaseService", "message not processed");
                    break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (!CloudPackageHelper.isServiceAvailable(this)) {
            return null;
        }
        // The binder is created once and cached; if onCreate skipped the Messenger, this stays
        // null and the client gets no interface.
        if (mBinder == null && mMessenger != null) {
            CloudLog.logInfo("FileTransferBaseService", "onBind");
            mBinder = mMessenger.getBinder();
        }
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!CloudPackageHelper.isServiceAvailable(this)) {
            return;
        }
        CloudLog.logDebug("FileTransferBaseService", "onCreate");
        this.createHandler();
        if (this.mHandler != null) {
            this.mMessenger = new Messenger(this.mHandler);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!CloudPackageHelper.isServiceAvailable(this)) {
            return;
        }
        CloudLog.logInfo("FileTransferBaseService", "onDestroy");
    }

    /**
     * Runs on the main looper once per message 101; either argument may be null if the sender left
     * out its key.
     */
    public abstract void handleFileTransfer(List files, String batchDes);

}
