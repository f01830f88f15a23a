/*
 * Restores third-app file rows from a backup without duplicating rows already on the device.
 * compareAndRestoreThirdFileDataList inserts every backup row when the local list is empty,
 * otherwise only those getNewBackupThirdAppDataList finds no local match for. A match means equal
 * file name, package and source, or equal content once the id, identification and indexCheckSum
 * are ignored. Before inserting, those key fields are cleared so insertForRestore adds new rows.
 * trigerDbSync then enables the injected StateListener.
 */
package com.oplus.filemanager.backuprestore

import android.util.Log
import app.db.entity.ThirdAppFileDataEntity
import com.velvatra.common.utils.LazyResolver
import com.oplus.filemanager.provider.ThirdAppFileDbHelper
import state.callbacks.StateListener

object ThirdAppFileDataRestoreHelper {
    const val TAG = "ThirdAppFileDataRestoreHelper"

    @JvmStatic
    fun compareAndRestoreThirdFileDataList(backupThirdAppDataList: MutableList<ThirdAppFileDataEntity>, localThirdAppDataList: List<ThirdAppFileDataEntity>?) {
        //对比策略为有存储绩点新备份数据,没有直接插入备份数据作为兜底
        if (localThirdAppDataList.isNullOrEmpty()) {
            // Rows are inserted from last to first, and preprocessing changes the caller's entity
            // objects in place.
            for (i in backupThirdAppDataList.size - 1 downTo 0) {
                val backupAppFileData = backupThirdAppDataList[i]
                preprocessBackupEntity(backupAppFileData)
                ThirdAppFileDbHelper.insertForRestore(backupAppFileData)
            }
        } else {
            val newBackupThirdAppDataList = getNewBackupThirdAppDataList(backupThirdAppDataList, localThirdAppDataList)
            for (i in newBackupThirdAppDataList.size - 1 downTo 0) {
                val backupAppFileData = newBackupThirdAppDataList[i]
                preprocessBackupEntity(backupAppFileData)
                ThirdAppFileDbHelper.insertForRestore(backupAppFileData)
            }
        }
        // Runs even when no row was inserted.
        trigerDbSync()
    }

    @JvmStatic
    fun getNewBackupThirdAppDataList(backupThirdAppDataList: MutableList<ThirdAppFileDataEntity>, localThirdAppDataList: List<ThirdAppFileDataEntity>): List<ThirdAppFileDataEntity> {
        Log.d(TAG, "getNewBackupThirdAppDataList start")
        val newThirdAppFileDataEntityList = mutableListOf<ThirdAppFileDataEntity>()
        for (backupThirdEntity in backupThirdAppDataList) {
            // Linear search per backup row, so cost grows with backup size times local size;
            // duplicates inside the backup list are not checked against each other.
            val existLocalEntity = localThirdAppDataList.find {
                checkContentEqualOrIndexEqual(backupThirdEntity, it)
            }
            if (existLocalEntity == null) {
                newThirdAppFileDataEntityList.add(backupThirdEntity)
            } else {
                Log.w(TAG, "mergeThirdAppDataList backupThirdEntity $backupThirdEntity no need insert, continue")
            }
        }

        // Summary strings are built only for the log.
        val resultList = newThirdAppFileDataEntityList.map { "${it.id}:${it.fileName}:${it.sourceName}:${it.detectedPackage}" }
        Log.d(TAG, "getNewBackupThirdAppDataList end result $resultList")
        return newThirdAppFileDataEntityList
    }

    // clears the key fields so the entity is inserted as a new row
    @JvmStatic
    private fun preprocessBackupEntity(backupThirdEntity: ThirdAppFileDataEntity) {
        backupThirdEntity.id = null
        backupThirdEntity.identification = null
        backupThirdEntity.indexCheckSum = 0L
    }

    // two entities match when their index fields or their remaining content are equal
    @JvmStatic
    fun checkContentEqualOrIndexEqual(one: ThirdAppFileDataEntity, two: ThirdAppFileDataEntity): Boolean {
        // Short-circuits: contentEqual runs only when the index fields differ. Example: same name,
        // package and source but a different id counts as a match.
        val result = indexFieldEqual(one, two) || contentEqual(one, two)
        Log.i(TAG, "checkContentEqualOrIndexEqual one $one, two $two, result $result")
        return result
    }

    // compares file name, detected package and source
    @JvmStatic
    fun indexFieldEqual(one: ThirdAppFileDataEntity, two: ThirdAppFileDataEntity): Boolean {
        // Kotlin's == is null-safe, so two null fields count as equal.
        val isFileNameEqual = one.fileName == two.fileName
        val isDetectedPackageEqual = one.detectedPackage == two.detectedPackage
        val isSourceEqual = one.sourceName == two.sourceName
        val result = isFileNameEqual && isDetectedPackageEqual && isSourceEqual
        Log.i(TAG, "indexFieldEqual one $one, two $two, result $result")
        return result
    }

    @JvmStatic
    fun contentEqual(one: ThirdAppFileDataEntity, two: ThirdAppFileDataEntity): Boolean {
        // Copies are cleared so the callers' entities keep their keys; equality then depends on
        // the entity's equals over the remaining fields.
        val oneWithoutCommonField = one.copy()
        val twoWithoutCommonField = two.copy()
        preprocessBackupEntity(oneWithoutCommonField)
        preprocessBackupEntity(twoWithoutCommonField)
        val result = (oneWithoutCommonField == twoWithoutCommonField)
        Log.i(TAG, "contentEqual one $one, two $two, result $result")
        return result
    }

    @JvmStatic
    fun trigerDbSync() {
        // If no StateListener can be resolved, nothing is enabled and no error is raised.
        val stateListener: StateListener? = LazyResolver.injectFactory<StateListener>()
        Log.i(TAG, "trigerDbSync")
        stateListener?.setEnabled(true)
    }
}
