/*
 * Writes the file-label data to backup storage when the backup engine calls this plugin. onCreate
 * must run first, because it sets backupPath under the engine's backup root and every write builds
 * its file path from that. onBackup then turns three collections into JSON with Gson, in this
 * order: the labels from FileLabelDao, the label-to-file mappings from FileLabelMappingDao and the
 * label card cache. Each goes into its own file through a descriptor from getFileDescriptor.
 * onCancel and onContinue toggle isCancel, and onDestroy turns that flag into the reported result
 * code.
 */
package com.oplus.filemanager.backuprestore;

import android.content.Context;
import android.os.Bundle;

import logging.AppLogger;

import carddata.LabelCardCacheData;

import cardcache.LabelCardCacheManager;

import com.google.gson.Gson;
import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;
import com.oplus.backup.sdk.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.host.listener.ProgressHelper;

import entity.FileLabelEntity;
import entity.FileLabelMappingEntity;

import java.io.File;
import java.io.FileDescriptor;
import java.util.List;

import dao.FileLabelDao;
import dao.FileLabelMappingDao;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FileLabelBackupPlugin extends BackupPlugin {
    public static final Companion Companion = new Companion(null);
    public static final String TAG = "FileLabelBackupPlugin";
    private static final long PREVIEW_SIZE = 1000;

    /**
     * Root folder for the three backup files, a FileManager subfolder of the engine's backup root;
     * it stays null if onCreate got no config, and getBackupPath then throws.
     */
    public String backupPath;
    private boolean isCancel;

    public final String getBackupPath() {
        String path = this.backupPath;
        if (path != null) {
            return path;
        }
        Intrinsics.throwUninitializedPropertyAccessException("backupPath");
        return null;
    }

    public final void setBackupPath(String backupPath) {
        Intrinsics.checkNotNullParameter(backupPath, "<set-?>");
        this.backupPath = backupPath;
    }

    public final boolean isCancel() {
        return this.isCancel;
    }

    public final void setCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    @Override
    public void onCancel(Bundle bundle) {
        this.isCancel = true;
    }

    @Override
    public void onContinue(Bundle bundle) {
        this.isCancel = false;
    }

    @Override
    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig config) {
        super.onCreate(context, handler, config);
        // With a null config the path is never set, so the first write in onBackup fails inside
        // getBackupPath.
        if (config != null) {
            setBackupPath(config.getBackupRootPath() + File.separator + "FileManager");
        }
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        Bundle resultBundle = new Bundle();
        // The result code is 3 after onCancel and 1 otherwise; progress is reported as 1 of 1
        // however much was written.
        ProgressHelper.putBRResult(resultBundle, isCancel() ? 3 : 1);
        ProgressHelper.putMaxCount(resultBundle, 1);
        ProgressHelper.putCompletedCount(resultBundle, 1);
        AppLogger.debug(TAG, "onDestroy resultBundle = " + resultBundle + ". " + Thread.currentThread().getName());
        return resultBundle;
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        Bundle resultBundle = new Bundle();
        ProgressHelper.putMaxCount(resultBundle, 1);
        return resultBundle;
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        Bundle resultBundle = new Bundle();
        ProgressHelper.putMaxCount(resultBundle, 1);
        // Reports the fixed PREVIEW_SIZE as the preview data size; it is not derived from the
        // stored data.
        ProgressHelper.putPreviewDataSize(resultBundle, PREVIEW_SIZE);
        return resultBundle;
    }

    @Override
    public void onPause(Bundle bundle) {
    }

    @Override
    public void onBackup(Bundle bundle) {
        AppLogger.info(TAG, "onBackup");
        // Each step opens and writes its own file: FileLabelsBackup, FileLabelsMappingBackup and
        // FileLabelCardMappingBackup, the same names FileLabelRestorePlugin reads back from its
        // restore root.
        backupFileLabels();
        backupFileMappings();
        backupLabelCardMapping();
    }

    public final void backupFileLabels() {
        // Writes the whole label table, including each label's id on this device; the restore side
        // keys its lookup maps by these ids to relink mappings and cards.
        List<FileLabelEntity> all = FileLabelDao.INSTANCE.getAll();
        String json = new Gson().toJson(all);
        AppLogger.info(TAG, "backupFileLabels backupContent = " + json);
        String filePath = getBackupPath() + File.separator + "FileLabelsBackup";
        AppLogger.info(TAG, "backupFileLabels backupFileFullPath = " + filePath);
        FileDescriptor fileDescriptor = getFileDescriptor(filePath);
        Intrinsics.checkNotNullExpressionValue(json, "backupContent");
        BRUtils.saveToFile(fileDescriptor, json);
    }

    public final void backupFileMappings() {
        List<FileLabelMappingEntity> all = FileLabelMappingDao.INSTANCE.getAll();
        // A null result from the DAO is written as an empty JSON array, so the restore side still
        // parses a list.
        if (all == null) {
            all = CollectionsKt.emptyList();
        }
        String json = new Gson().toJson(all);
        AppLogger.info(TAG, "backupFileMappings backupContent = " + json);
        String filePath = getBackupPath() + File.separator + "FileLabelsMappingBackup";
        AppLogger.info(TAG, "backupFileMappings backupFileFullPath = " + filePath);
        FileDescriptor fileDescriptor = getFileDescriptor(filePath);
        Intrinsics.checkNotNullExpressionValue(json, "backupContent");
        BRUtils.saveToFile(fileDescriptor, json);
    }

    public final void backupLabelCardMapping() {
        // Each card entry carries a label id; on restore that id is rewritten through the
        // backup-to-local label id map.
        List<LabelCardCacheData> all = LabelCardCacheManager.Companion.getInstance().getAll();
        String filePath = getBackupPath() + File.separator + "FileLabelCardMappingBackup";
        String json = new Gson().toJson(all);
        AppLogger.debug(TAG, "backupLabelCardMapping backupContent:" + json + " ");
        FileDescriptor fileDescriptor = getFileDescriptor(filePath);
        Intrinsics.checkNotNullExpressionValue(json, "backupContent");
        BRUtils.saveToFile(fileDescriptor, json);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
