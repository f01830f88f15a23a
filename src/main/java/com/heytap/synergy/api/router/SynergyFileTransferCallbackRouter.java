/*
 * Forwards calls arriving over the file-transfer binder interface to an app-supplied
 * FileTransferCallback. It converts between the interface's FileInfo and FilePosition types and
 * the app's bean types on the way in and out. Each handler forwards only while appCallback is set.
 * Otherwise it logs an error and returns null or false, or does nothing. Events therefore reach
 * the app only after setAppCallback (or a direct field write) has supplied a callback.
 */
package com.heytap.synergy.api.router;

import android.util.Log;

import com.oplus.synergy.api.FileInfo;
import com.oplus.synergy.api.FilePosition;
import com.oplus.synergy.api.ISynergyFileTransferCallback;
import com.heytap.synergy.sdk.bean.DisplayState;
import transfer.LocalFileInfo;
import callback.FileTransferCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SynergyFileTransferCallbackRouter extends ISynergyFileTransferCallback.Stub {
    /**
     * A null value means every incoming call is logged and dropped; it can be assigned directly or
     * through setAppCallback.
     */
    public FileTransferCallback appCallback;

    @Override
    public List getFilePage(FilePosition filePosition) {
        Log.d("SynergyFileTransferCallbackRouter", "onGetFileInfo");
        if (appCallback != null) {
            ArrayList arrayList = new ArrayList();
            List<LocalFileInfo> arrayList2 = appCallback.getFileInfoList(filePosition.toBean());
            Log.d("SynergyFileTransferCallbackRouter", "onGetFileInfo synergyFileInfoList:" + arrayList2);
            // A null or empty list from the app falls through to return null, so the caller sees
            // the same null as when no callback is set.
            if (arrayList2 != null && arrayList2.size() > 0) {
                Log.d("SynergyFileTransferCallbackRouter", "onGetFileInfo synergyFileInfoList:" + arrayList2.size());
                Iterator<LocalFileInfo> it = arrayList2.iterator();
                while (it.hasNext()) {
                    arrayList.add(FileInfo.fromBean(it.next()));
                }
                return arrayList;
            }
        } else {
            Log.e("SynergyFileTransferCallbackRouter", "mCallback is null");
        }
        return null;
    }

    @Override
    public boolean checkFileExists(String str, String str2) {
        Log.d("SynergyFileTransferCallbackRouter", "onSendFileComplete");
        if (appCallback != null) {
            return appCallback.onFileOpenSaved(str, str2);
        }
        Log.e("SynergyFileTransferCallbackRouter", "mCallback is null");
        return false;
    }

    @Override
    public void onFileStart(FileInfo fileInfo) {
        Log.d("SynergyFileTransferCallbackRouter", "onFileOpen");
        if (appCallback != null) {
            appCallback.onFileOpen(fileInfo.toBean());
        } else {
            Log.e("SynergyFileTransferCallbackRouter", "mCallback is null");
        }
    }

    @Override
    public void onFileEnd(FileInfo fileInfo) {
        Log.d("SynergyFileTransferCallbackRouter", "onFileOpenSuccess");
        if (appCallback != null) {
            appCallback.onFileOpenSuccess(fileInfo.toBean());
        } else {
            Log.e("SynergyFileTransferCallbackRouter", "mCallback is null");
        }
    }

    @Override
    public void onFileError(FileInfo fileInfo) {
        Log.d("SynergyFileTransferCallbackRouter", "onFileOpenFail");
        if (appCallback != null) {
            appCallback.onFileOpenFail(fileInfo.toBean());
        } else {
            Log.e("SynergyFileTransferCallbackRouter", "mCallback is null");
        }
    }

    @Override
    public void onProgress(int displayState) {
        Log.d("SynergyFileTransferCallbackRouter", "onDisplayStateChange");
        if (appCallback != null) {
            appCallback.onDisplayStateChange(DisplayState.fromInt(displayState));
        } else {
            Log.e("SynergyFileTransferCallbackRouter", "mCallback is null");
        }
    }

    /**
     * Replaces any earlier callback; passing null stops forwarding.
     */
    public void setAppCallback(FileTransferCallback fileTransferCallback) {
        Log.d("SynergyFileTransferCallbackRouter", "setAppCallback " + fileTransferCallback);
        this.appCallback = fileTransferCallback;
    }
}
