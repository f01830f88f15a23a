/*
 * Answers a suspend-style request for a count plus per-file details of the items loaded by
 * ApkFileProviderLoader. The loader callback drops entries whose path is not visible and flattens
 * each survivor into a ContentValues row through convertResultList. It then packs both into a
 * Bundle and resumes the waiting coroutine. The method returns the Bundle at once if the callback
 * already fired, and otherwise returns the suspended marker so the result arrives later.
 */
package com.oplus.filemanager.category.apk.provider;

import android.content.ContentValues;
import android.os.Bundle;

import com.velvatra.common.controller.LoaderController;
import com.velvatra.common.fileutils.FileVisibility;
import com.velvatra.common.utils.Logger2;

import data.MediaFileWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;

import app.base.BaseFileBean;

import filemanager.loader.UriLoadResult;

public final class ApkFileProviderKt {
    /**
     * Same text as the literal keys written into the Bundle in loadSuc below.
     */
    private static final String KEY_APK_COUNT = "apk_count";
    private static final String KEY_APK_DETAILS = "apk_details";
    private static final String TAG = "ApkFileProvider";

    /**
     * Copies path, display name, size, modification date and MIME type of each wrapper into one
     * ContentValues, keeping input order. Size and date are boxed as Long. The list must be
     * non-null, because iterator() is called on it directly.
     */
    private static final ArrayList<ContentValues> convertResultList(List<? extends MediaFileWrapper> list) {
        ArrayList<ContentValues> arrayList = new ArrayList<>();
        Iterator<? extends MediaFileWrapper> it = list.iterator();
        while (it.hasNext()) {
            // The wrapper is assigned to a BaseFileBean variable, so MediaFileWrapper must be a
            // subtype of it. Only the five fields below are carried over.
            BaseFileBean fileBean = it.next();
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", fileBean.getPath());
            contentValues.put("_display_name", fileBean.getDisplayName());
            contentValues.put("_size", Long.valueOf(fileBean.getSize()));
            contentValues.put("date_modified", Long.valueOf(fileBean.getDateModified()));
            contentValues.put("mime_type", fileBean.getMimeType());
            arrayList.add(contentValues);
        }
        return arrayList;
    }

    public static final Object requestUnInstallApkCount(Continuation<? super Bundle> continuation) {
        // SafeContinuation lets the callback resume the caller exactly once, whether it fires
        // before or after getOrThrow below. A second resume throws IllegalStateException. A fresh
        // LoaderController is created for every request.
        SafeContinuation safeContinuationWrapper = new SafeContinuation(IntrinsicsKt.intercepted(continuation));
        final Continuation continuation2 = safeContinuationWrapper;

        new LoaderController().initLoader(-706977879, new ApkFileProviderLoader(new LoadCallback() {
            @Override
            public void loadSuc(UriLoadResult uriLoadResult) {
                Integer size;
                List list;
                // The size is read only for the log line and is taken before visibility filtering.
                // It can therefore exceed the final apk_count, and a null result or list logs as
                // null.
                if (uriLoadResult != null && (list = uriLoadResult.getResultList()) != null) {
                    size = Integer.valueOf(list.size());
                } else {
                    size = null;
                }
                Logger2.debugWithTag("ApkFileProvider", "internalProcess -> loadSuc result = " + size);
                Bundle bundle = new Bundle();
                // With no result or no list, both keys are still written: count 0 and an empty
                // details list. A success Bundle therefore always holds both keys.
                if (uriLoadResult == null || uriLoadResult.getResultList() == null) {
                    bundle.putInt("apk_count", 0);
                    bundle.putParcelableArrayList("apk_details", new ArrayList());
                } else {
                    List items = uriLoadResult.getResultList();
                    ArrayList visibleItems = new ArrayList();
                    for (Object item : items) {
                        MediaFileWrapper file = (MediaFileWrapper) item;
                        String path = file.getPath();
                        boolean visible;
                        // A null path counts as visible and is kept; otherwise FileVisibility
                        // decides. Example: three results with one hidden path give apk_count 2
                        // and two ContentValues rows.
                        if (path == null) {
                            visible = true;
                        } else {
                            visible = FileVisibility.INSTANCE.isVisiblePath(path);
                        }
                        if (!visible) {
                            continue;
                        }
                        visibleItems.add(item);
                    }
                    bundle.putInt("apk_count", visibleItems.size());
                    bundle.putParcelableArrayList("apk_details", ApkFileProviderKt.convertResultList(visibleItems));
                }
                continuation2.resumeWith(bundle);
            }

            @Override
            public void loadCancelled() {
                // Cancellation resumes the caller with null instead of a Bundle, so the awaiting
                // code receives null.
                continuation2.resumeWith(null);
            }
        }));
        // If the callback already resumed synchronously, getOrThrow returns that Bundle or null.
        // Otherwise it returns the COROUTINE_SUSPENDED marker, which makes the calling coroutine
        // suspend until the callback runs.
        Object resultObject = safeContinuationWrapper.getOrThrow();
        // The debug probe is reported only on the path where the call actually suspends.
        if (resultObject == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
             DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return resultObject;
    }
}
