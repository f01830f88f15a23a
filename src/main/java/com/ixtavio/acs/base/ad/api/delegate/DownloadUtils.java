/*
 * Static entry point that forwards download calls to a single IDownloadDelegate chosen by init.
 * Until init runs, download returns false and the other calls do nothing. After init, the first
 * delegate is kept for the life of the class.
 */
package com.ixtavio.acs.base.ad.api.delegate;

import android.content.Context;

import com.ixtavio.overseas.ad.api.utils.AdLogUtils;

import download.DownloadListener;
import download.DownloadRequest;

public class DownloadUtils {
    private static final String TAG = "DownloadUtils";
    private static IDownloadDelegate mIDownloadDelegate;

    /**
     * The field is read once into a local so that the null check and the call use the same
     * reference.
     */
    public static void clearDownloadMatInfo(long id) {
        AdLogUtils.d(TAG, "clearDownloadMatInfo...");
        IDownloadDelegate iDownloadDelegate = mIDownloadDelegate;
        if (iDownloadDelegate != null) {
            iDownloadDelegate.clearDownloadMatInfo(id);
        }
    }

    public static boolean download(DownloadRequest request) {
        if (mIDownloadDelegate != null) {
            try {
                AdLogUtils.d(TAG, "download...");
                // The delegate's boolean result is returned. A thrown Throwable also yields
                // false.
                return mIDownloadDelegate.download(request);
            } catch (Throwable th) {
                AdLogUtils.w(TAG, "download...", th);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Only the first call sets the delegate; later calls are ignored, even with a different
     * delegate. A null delegate selects a new DownloadDelegate built from context, which is the
     * only use of context.
     */
    public static void init(Context context, IDownloadDelegate iDownloadDelegate) {
        AdLogUtils.d(TAG, "init..." + iDownloadDelegate);
        if (mIDownloadDelegate == null) {
            if (iDownloadDelegate == null) {
                mIDownloadDelegate = new DownloadDelegate(context);
            } else {
                mIDownloadDelegate = iDownloadDelegate;
            }
        }
    }

    public static void setDownloadListener(DownloadListener listener) {
        AdLogUtils.d(TAG, "setDownloadListener..." + listener);
        IDownloadDelegate iDownloadDelegate = mIDownloadDelegate;
        if (iDownloadDelegate != null) {
            iDownloadDelegate.setDownloadListener(listener);
        }
    }
}
