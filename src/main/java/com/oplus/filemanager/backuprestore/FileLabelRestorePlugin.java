/*
 * Reads the three JSON files written by the backup side and merges them into the local label
 * database and the label card cache. onRestore must call restoreLabels first, because it inserts
 * or merges each label by name and fills the maps the later steps use to turn backup label ids
 * into local ones. restoreMappings then relinks each file mapping to its local label, inserting
 * new rows or taking the newer modified time. restoreLabelCardsMapping rebuilds the card cache
 * from the backup list and keeps some local cards when the backup has fewer. onCreate empties the
 * maps and sets backupPath under the restore root.
 */
package com.oplus.filemanager.backuprestore;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;

import cardcache.LabelCardCacheManager;

import logging.AppLogger;

import carddata.LabelCardCacheData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;
import com.oplus.backup.sdk.component.plugin.RestorePlugin;
import com.oplus.backup.sdk.host.listener.ProgressHelper;

import entity.FileLabelEntity;
import entity.FileLabelMappingEntity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dao.FileLabelDao;
import dao.FileLabelMappingDao;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FileLabelRestorePlugin extends RestorePlugin {
    public static final Companion Companion = new Companion(null);
    public static final String TAG = "FileLabelRestorePlugin";

    /**
     * Maps label name to local database id and is filled by insertLabel and mergeLabel;
     * restoreMappings reads it to find the local label for a mapping.
     */
    private Map<String, Long> localLabelNameIdMaps = new LinkedHashMap();
    /**
     * Maps backup label id to label name and is filled for each label in restoreLabels; it is the
     * first step when resolving a mapping's backup label id.
     */
    private Map<Long, String> backupLabelIdNameMaps = new LinkedHashMap();
    /**
     * Maps backup label id to local label id for restoreLabelCardsMapping; if an insert returned
     * no id, the backup id maps to itself.
     */
    private Map<Long, Long> backupLabelCardIdMaps = new LinkedHashMap();

    public String backupPath;
    private boolean isCancel;

    public final String getBackupPath() {
        String path = this.backupPath;
        if (path != null) {
            return path;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("backupPath");
        return null;
    }

    public final void setBackupPath(String backupPath) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(backupPath, "<set-?>");
        this.backupPath = backupPath;
    }

    public final Map<String, Long> getLocalLabelNameIdMaps() {
        return this.localLabelNameIdMaps;
    }

    public final void setLocalLabelNameIdMaps(Map<String, Long> localLabelNameIdMaps) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(localLabelNameIdMaps, "<set-?>");
        this.localLabelNameIdMaps = localLabelNameIdMaps;
    }

    public final Map<Long, String> getBackupLabelIdNameMaps() {
        return this.backupLabelIdNameMaps;
    }

    public final void setBackupLabelIdNameMaps(Map<Long, String> backupLabelIdNameMaps) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(backupLabelIdNameMaps, "<set-?>");
        this.backupLabelIdNameMaps = backupLabelIdNameMaps;
    }

    public final Map<Long, Long> getBackupLabelCardIdMaps() {
        return this.backupLabelCardIdMaps;
    }

    public final void setBackupLabelCardIdMaps(Map<Long, Long> backupLabelCardIdMaps) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(backupLabelCardIdMaps, "<set-?>");
        this.backupLabelCardIdMaps = backupLabelCardIdMaps;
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
        if (config != null) {
            setBackupPath(config.getRestoreRootPath() + File.separator + "FileManager");
        }
        // Clearing the maps makes each restore start with empty lookups, so ids from an earlier
        // run on this instance cannot be matched.
        this.localLabelNameIdMaps.clear();
        this.backupLabelIdNameMaps.clear();
        this.backupLabelCardIdMaps.clear();
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        Bundle resultBundle = new Bundle();
        // The result code is 3 after onCancel and 1 otherwise; the counts are fixed at 1 of 1.
        ProgressHelper.putBRResult(resultBundle, isCancel() ? 3 : 1);
        ProgressHelper.putCompletedCount(resultBundle, 1);
        ProgressHelper.putMaxCount(resultBundle, 1);
        AppLogger.debug(TAG, "onDestroy resultBundle = " + resultBundle + ", " + Thread.currentThread().getName());
        return resultBundle;
    }

    @Override
    public void onPause(Bundle bundle) {
    }

    @Override
    public Bundle onPrepare(Bundle bundle) {
        Bundle resultBundle = new Bundle();
        resultBundle.putInt("max_count", 1);
        return resultBundle;
    }

    @Override
    public Bundle onPreview(Bundle bundle) {
        // Returns an empty bundle, so no count or preview size is reported for a restore preview.
        return new Bundle();
    }

    @Override
    public void onRestore(Bundle bundle) {
        AppLogger.info(TAG, "onRestore");
        restoreLabels();
        restoreMappings();
        restoreLabelCardsMapping();
    }

    public final void restoreLabelCardsMapping() {
        // Reads the file written by backupLabelCardMapping and parses it through a TypeToken,
        // because a plain List class would not tell Gson the element type.
        String contentFromFile = BRUtils.getContentFromFile(getFileDescriptor(getBackupPath() + File.separator + "FileLabelCardMappingBackup"));
        AppLogger.info(TAG, "restoreLabelCardsMapping backupContent = " + contentFromFile);
        Type type = new TypeToken<List<? extends LabelCardCacheData>>() {
        }.getType();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(type, "object : TypeToken<List<…CardCacheData>>() {}.type");
        Object fromJson = new Gson().fromJson(contentFromFile, type);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(fromJson, "Gson().fromJson(backupContent, listType)");
        List list = (List) fromJson;
        // An empty backup list returns here and leaves the local card cache untouched.
        if (list.isEmpty()) {
            return;
        }
        LabelCardCacheManager cacheManager = LabelCardCacheManager.Companion.getInstance();
        // Copies the cache contents before clear(), so the local cards are still available for the
        // re-save at the end.
        final ArrayList<LabelCardCacheData> localList = new ArrayList<>();
        localList.addAll(cacheManager.getAll());
        List<LabelCardCacheData> sortedList = sortedLocalList(localList, cacheManager);
        // From here the cache holds only what this method saves: first every backup card, then
        // possibly some local ones.
        cacheManager.clear();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            LabelCardCacheData labelCardCacheData = (LabelCardCacheData) it.next();
            AppLogger.debug(TAG, "moveFromList.forEach " + labelCardCacheData + " = " + this.backupLabelCardIdMaps.get(labelCardCacheData.getId()));
            // Replaces the card's backup label id with the local id from backupLabelCardIdMaps; an
            // id that restoreLabels never saw maps to null. Each card is saved under its name.
            labelCardCacheData.setId(this.backupLabelCardIdMaps.get(labelCardCacheData.getId()));
            cacheManager.save(labelCardCacheData.getName(), labelCardCacheData);
        }
        // When the backup has fewer cards than the device had, the last (local minus backup)
        // entries of the sorted local list are saved back, which are those with the highest card
        // count and then the highest order. Example: 5 local and 3 backup cards re-save the last 2
        // sorted local cards.
        if (list.size() < localList.size()) {
            // Sort keys were read from the local state before the cache was cleared.
            int size = localList.size() - list.size();
            if (size > 0) {
                Iterator<LabelCardCacheData> lastIterator = CollectionsKt.takeLast(sortedList, size).iterator();
                while (lastIterator.hasNext()) {
                    LabelCardCacheData localCard = (LabelCardCacheData) lastIterator.next();
                    cacheManager.save(localCard.getName(), localCard);
                }
            }
        }
    }

    // Sorts by card count, then by card order, both ascending
    private final List<LabelCardCacheData> sortedLocalList(ArrayList<LabelCardCacheData> localList, final LabelCardCacheManager labelCardCacheManager) {
        // Counts are looked up again on each comparison. Equal count and equal order give 0, and
        // because sortedWith is stable those cards keep their cache order.
        return CollectionsKt.sortedWith(localList, new Comparator<LabelCardCacheData>() {
            @Override
            public int compare(LabelCardCacheData left, LabelCardCacheData right) {
                Intrinsics.checkNotNullParameter(labelCardCacheManager, "$codeUtils");
                int cardCount = labelCardCacheManager.getCardCount(left.getName());
                int otherCardCount = labelCardCacheManager.getCardCount(right.getName());
                // Example: counts 2 and 5 put the left card first; with both counts at 3 and
                // orders 4 and 1, the right card comes first.
                if (cardCount > otherCardCount) {
                    return 1;
                }
                if (labelCardCacheManager.getCardCount(left.getName()) >= labelCardCacheManager.getCardCount(right.getName())) {
                    if (labelCardCacheManager.getCardOrder(left.getName()) > labelCardCacheManager.getCardOrder(right.getName())) {
                        return 1;
                    }
                    return labelCardCacheManager.getCardOrder(left.getName()) < labelCardCacheManager.getCardOrder(right.getName()) ? -1 : 0;
                }
                return -1;
            }
        });
    }

    public final void restoreLabels() {
        String filePath = getBackupPath() + File.separator + "FileLabelsBackup";
        AppLogger.info(TAG, "restoreLabels filePath = " + filePath);
        String contentFromFile = BRUtils.getContentFromFile(getFileDescriptor(filePath));
        AppLogger.info(TAG, "restoreLabels backupContent = " + contentFromFile);
        Type type = new TypeToken<List<? extends FileLabelEntity>>() {
        }.getType();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(type, "object : TypeToken<List<…leLabelEntity>>() {}.type");
        Object fromJson = new Gson().fromJson(contentFromFile, type);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(fromJson, "Gson().fromJson(backupContent, listType)");
        Iterator it = ((List) fromJson).iterator();
        while (it.hasNext()) {
            FileLabelEntity fileLabelEntity = (FileLabelEntity) it.next();
            // Labels are matched by name only. A local label with the same name absorbs the backup
            // one, so backup and local ids may differ.
            FileLabelEntity byName = FileLabelDao.INSTANCE.findByName(fileLabelEntity.getName());
            // id keeps the backup-side id, which is the key both maps use, while localId becomes
            // the id the label has on this device.
            long id = fileLabelEntity.getId();
            long localId = id;
            if (byName != null) {
                mergeLabel(fileLabelEntity, byName);
                localId = byName.getId();
            } else {
                insertLabel(fileLabelEntity);
                Long insertedId = this.localLabelNameIdMaps.get(fileLabelEntity.getName());
                if (insertedId != null) {
                    localId = insertedId.longValue();
                }
            }
            // Keyed by backup id, so restoreMappings can resolve a mapping's label as backup id,
            // then name, then local id.
            this.backupLabelIdNameMaps.put(Long.valueOf(fileLabelEntity.getId()), fileLabelEntity.getName());
            // For inserted labels, the id the insert returned is stored as the value.
            this.backupLabelCardIdMaps.put(Long.valueOf(id), Long.valueOf(localId));
            AppLogger.info(TAG, "restoreLabels label = " + fileLabelEntity);
        }
    }

    public final void restoreMappings() {
        String filePath = getBackupPath() + File.separator + "FileLabelsMappingBackup";
        AppLogger.info(TAG, "restoreMappings filePath = " + filePath);
        String contentFromFile = BRUtils.getContentFromFile(getFileDescriptor(filePath));
        AppLogger.info(TAG, "restoreMappings backupContent = " + contentFromFile);
        Type type = new TypeToken<List<? extends FileLabelMappingEntity>>() {
        }.getType();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(type, "object : TypeToken<List<…MappingEntity>>() {}.type");
        Object fromJson = new Gson().fromJson(contentFromFile, type);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(fromJson, "Gson().fromJson(backupContent, listType)");
        Iterator it = ((List) fromJson).iterator();
        while (it.hasNext()) {
            FileLabelMappingEntity fileLabelMappingEntity = (FileLabelMappingEntity) it.next();
            // Resolves the label in two lookups, backup id to name and then name to local id; a
            // label missing from either map gives null, and that mapping is only logged and not
            // restored.
            String labelName = this.backupLabelIdNameMaps.get(Long.valueOf(fileLabelMappingEntity.getLabelId()));
            Long localLabelId = this.localLabelNameIdMaps.get(labelName);
            if (localLabelId != null) {
                long labelId = localLabelId.longValue();
                // A label and path pair that already exists locally is merged rather than inserted
                // a second time.
                FileLabelMappingEntity byLabelAndPath = FileLabelMappingDao.INSTANCE.findByLabelAndPath(labelId, fileLabelMappingEntity.getFilePath());
                if (byLabelAndPath != null) {
                    mergeFileMapping(byLabelAndPath, fileLabelMappingEntity);
                } else {
                    insertMapping(labelId, fileLabelMappingEntity);
                }
            }
            AppLogger.info(TAG, "restoreMappings mapping = " + fileLabelMappingEntity);
        }
    }

    public final void insertLabel(FileLabelEntity fileLabelEntity) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fileLabelEntity, "fileLabelEntity");
        AppLogger.info(TAG, "insertLabel fileLabelEntity = " + fileLabelEntity);
        // Copies the name, the color and the three timestamps into a new entity with id 0 and null
        // in the last two fields; the backup id is not carried over.
        Number insertedId = FileLabelDao.INSTANCE.insert(new FileLabelEntity(0L, fileLabelEntity.getName(), fileLabelEntity.getColor(), fileLabelEntity.getUpdateTime(), fileLabelEntity.getCreateTime(), fileLabelEntity.getLastUsedTime(), null, null, 192, null));
        // A null id from insert records nothing, so restoreMappings skips this label's mappings
        // and backupLabelCardIdMaps keeps the backup id for it.
        if (insertedId != null) {
            this.localLabelNameIdMaps.put(fileLabelEntity.getName(), Long.valueOf(insertedId.longValue()));
        }
    }

    public final void mergeLabel(FileLabelEntity backupLabel, FileLabelEntity localLabel) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(backupLabel, "backupLabel");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(localLabel, "localLabel");
        AppLogger.info(TAG, "mergeLabel backupLabel = " + backupLabel + ", localLabel = " + localLabel);
        // For each field the larger value wins: color, updateTime, createTime and lastUsedTime
        // each replace the local value only when the backup's value is greater. Example: a backup
        // updateTime of 200 over a local 100 sets 200 and marks a write.
        boolean changed = backupLabel.getColor() > localLabel.getColor();
        if (changed) {
            localLabel.setColor(backupLabel.getColor());
        }
        if (backupLabel.getUpdateTime() > localLabel.getUpdateTime()) {
            changed = true;
            localLabel.setUpdateTime(backupLabel.getUpdateTime());
        }
        if (backupLabel.getCreateTime() > localLabel.getCreateTime()) {
            changed = true;
            localLabel.setCreateTime(backupLabel.getCreateTime());
        }
        // needUpdate is true when lastUsedTime grew and otherwise follows changed, so the row is
        // written only if at least one field moved.
        boolean needUpdate = true;
        if (backupLabel.getLastUsedTime() > localLabel.getLastUsedTime()) {
            localLabel.setLastUsedTime(backupLabel.getLastUsedTime());
        } else {
            needUpdate = changed;
        }
        if (needUpdate) {
            try {
                FileLabelDao.INSTANCE.update(localLabel);
            } catch (SQLiteException e) {
                // A failed update is only logged; the name-to-id entry below is still recorded, so
                // this label's mappings are still restored.
                AppLogger.error(TAG, "mergeLabel:" + e);
            }
        }
        this.localLabelNameIdMaps.put(localLabel.getName(), Long.valueOf(localLabel.getId()));
    }

    public final void insertMapping(long labelId, FileLabelMappingEntity fileLabelMappingEntity) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fileLabelMappingEntity, "fileLabelMappingEntity");
        FileLabelMappingDao fileLabelMappingDao = FileLabelMappingDao.INSTANCE;
        // The new row takes the local label id and the backup's path, type, extra, size and
        // modified time, with id 0 and a 0 in the next field; the backup's own row id and label id
        // are dropped.
        fileLabelMappingDao.insert(new FileLabelMappingEntity(0L, labelId, fileLabelMappingEntity.getFilePath(), fileLabelMappingEntity.getType(), fileLabelMappingEntity.getExtra(), fileLabelMappingEntity.getFileSize(), fileLabelMappingEntity.getModifiedTime(), 0, null, null, 896, null));
    }

    public final void mergeFileMapping(FileLabelMappingEntity localMappingEntity, FileLabelMappingEntity backupFileLabelMappingEntity) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(localMappingEntity, "localMappingEntity");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(backupFileLabelMappingEntity, "backupFileLabelMappingEntity");
        boolean changed = false;
        // Only the modified time is merged, and the newer one wins. Example: a backup 500 over a
        // local 300 writes 500, while equal or older times skip the update and leave the other
        // fields untouched.
        if (backupFileLabelMappingEntity.getModifiedTime() > localMappingEntity.getModifiedTime()) {
            localMappingEntity.setModifiedTime(backupFileLabelMappingEntity.getModifiedTime());
            changed = true;
        }
        if (changed) {
            FileLabelMappingDao.INSTANCE.update(localMappingEntity);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
