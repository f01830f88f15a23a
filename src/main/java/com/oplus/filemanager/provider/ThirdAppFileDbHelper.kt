/*
 * Reads and writes third-party-app file records through the database's appSearchDao, which is
 * fetched again on every access to thirdAppFileDao. Records are looked up by name, package and
 * source name, by id, or by source activity with a limit. Most calls log their arguments and
 * result to the Android log. No method catches errors, so DAO exceptions reach the caller, and the
 * write helpers return Int values converted from what the DAO gives back.
 */
package com.oplus.filemanager.provider

import android.util.Log
import app.data.repo.FileRecordRepository
import app.db.entity.ThirdAppFileDataEntity
import com.velvatra.common.MyApplication
import com.oplus.filemanager.room.AppDatabase

object ThirdAppFileDbHelper {
    /**
     * Each read of this property calls AppDatabase.getDatabase, so the update methods keep the DAO
     * in a local to avoid looking it up again.
     */
    private val thirdAppFileDao: FileRecordRepository
        get() {
            val database = AppDatabase.getDatabase(MyApplication.getAppContext())
            return database.appSearchDao()
        }

    fun queryAllRecords():MutableList<ThirdAppFileDataEntity>? {
        return thirdAppFileDao.favorites
    }

    fun queryAllEntries():MutableList<ThirdAppFileDataEntity>? {
        return thirdAppFileDao.recent
    }

    fun queryByNameAndPackage(name: String, detectPackage: String, sourceName: String): ThirdAppFileDataEntity? {
        val result = thirdAppFileDao.findByPath(name, detectPackage, sourceName)
        Log.i("ThirdAppFileDBHelper", "getThirdAppFileData $name, detectPackage $detectPackage, sourceName $sourceName, result $result")
        return result
    }

    fun insertForRestore(thirdAppFileDataEntity: ThirdAppFileDataEntity): Int {
        val result = thirdAppFileDao.insert(thirdAppFileDataEntity)
        Log.i(
            "ThirdAppFileDBHelper",
            "insertForRestore insertThirdAppFileData $thirdAppFileDataEntity, result $result"
        )
        // The DAO's insert result is narrowed with toInt before it is returned.
        return result.toInt()
    }

    fun updateIdentificationAndChecksum(entity: ThirdAppFileDataEntity, identification: String, indexCheckSum: Long): Int {
        val dao = thirdAppFileDao
        // The caller's entity is changed in place before the update, so it keeps the new values
        // even if the update touches no row.
        entity.identification = identification
        entity.indexCheckSum = indexCheckSum
        val result = dao.update(entity)
        Log.i(
            "ThirdAppFileDBHelper",
            "updateIndentificationAndCheckSum result:$result, entity:$entity, indentification:$identification, indexCheckSum:$indexCheckSum"
        )
        return result

    }

    fun insertOrUpdate(thirdAppFileDataEntity: ThirdAppFileDataEntity): Int {
        val dao = thirdAppFileDao
        // A null id picks insert and returns its result; otherwise update runs, its result is only
        // logged, and the entity's own id is returned, so an entity with id 42 yields 42.
        return if (thirdAppFileDataEntity.id == null) {
            val result = dao.insert(thirdAppFileDataEntity)
            Log.i("ThirdAppFileDBHelper", "insertOrUpdateThirdAppFileData insertThirdAppFileData $thirdAppFileDataEntity, result $result")
            result
        } else {
            val result = dao.update(thirdAppFileDataEntity)
            val id = thirdAppFileDataEntity.id
            Log.i("ThirdAppFileDBHelper", "insertOrUpdateThirdAppFileData update $thirdAppFileDataEntity, result $result, id $id")
            id!!
        }.also {
            Log.i("ThirdAppFileDBHelper", "insertOrUpdateThirdAppFileData fileDataEntity $thirdAppFileDataEntity, result $it")

        }.toInt()
    }

    fun deleteByNameAndSource(name: String, mPackage: String, mSourceName: String): Int {
        val result = thirdAppFileDao.countByPath(name, mPackage, mSourceName)
        Log.i("ThirdAppFileDBHelper", "deleteThirdAppFileData name $name, package $mPackage, sourceName $mSourceName, result $result")
        return result
    }

    fun deleteById(id: Int): Int {
        // The id goes to the DAO's countByType, and that value is returned unchanged.
        val result = thirdAppFileDao.countByType(id)
        Log.i("ThirdAppFileDBHelper", "deleteThirdAppFileDataById id $id, result $result")
        return result
    }

    /**
     * 根据来源Activity获取第三方APP文件数据
     */
    fun queryBySourceActivity(
        sourceActivity: String,
        limit: Int
    ): MutableList<ThirdAppFileDataEntity>? {
        return thirdAppFileDao.queryByName(sourceActivity,limit)
    }

    fun queryAll(): MutableList<ThirdAppFileDataEntity>? {
        return thirdAppFileDao.getAll()
    }

    fun queryById(id: Int): ThirdAppFileDataEntity? {
        val result: ThirdAppFileDataEntity? = thirdAppFileDao.findById(id)
        Log.i("ThirdAppFileDBHelper", "getThirdAppFileDataById $id, result $result")
        return result
    }
}
