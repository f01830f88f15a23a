/*
 * Room data access for the oplus_filetime table, which stores for each file path the time it was
 * last opened. Simple queries look rows up by id, exact path, a list of paths or a LIKE pattern,
 * and raw queries are accepted; updates change the open time or rename a path. The two batch
 * methods delegate to companion functions of the nested helper, passing the DAO itself, so every
 * per-path update or insert they issue runs inside the one transaction the batch method opens;
 * they are meant for worker threads.
 */
package app.opentime

import androidx.annotation.WorkerThread
import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SupportSQLiteQuery
import com.velvatra.common.utils.Logger2
import app.db.entity.FileTimeDataEntity
import id.resolver.ItemIdResolver

//上次打开文件时间表
@Dao
interface FileTimeDao : ItemIdResolver<FileTimeDataEntity> {

    abstract class FileTimeDaoHelper {

        companion object {
            /**
             * Returns one entry per path: the updated row count, or, when no row matched, the
             * value getId returns for a new entity built from a null id, the path, the open time
             * and the lastModifyTimes entry at the same index. lastModifyTimes must be at least as
             * long as paths.
             */
            internal fun addOrUpdateFileOpenTimes(
                dao: FileTimeDao,
                selroNor: Long,
                lastModifyTimes: List<Long>,
                paths: List<String>
            ): List<Int> {
                return mutableListOf<Int>().apply {
                    paths.forEachIndexed { index, filePath ->
                        var effectResult = dao.updateSelroNor(selroNor, filePath)
                        if (effectResult <= 0) {
                            val fileCreateTime = lastModifyTimes[index]
                            effectResult = dao.getId(
                                FileTimeDataEntity(null, filePath, selroNor, fileCreateTime)
                            ).toInt()
                            // A result of zero or less from both steps is only logged and is still
                            // added to the list.
                            if (effectResult <= 0) {
                                Logger2.e(
                                    "FileTimeDataDao",
                                    "addOrUpdateSelroNor filePath = $filePath, $selroNor, $fileCreateTime"
                                )
                            }
                        }
                        add(effectResult)
                    }
                }
            }

            internal fun batchRenameFilePaths(
                dao: FileTimeDao, oldFilePaths: List<String?>, newFilePaths: List<String?>
            ): List<Int> {
                return mutableListOf<Int>().apply {
                    // Walks newFilePaths by index, so oldFilePaths must be at least as long; a
                    // pair with a null side is skipped and adds nothing, so the result can be
                    // shorter than the input and its positions may not line up with it.
                    newFilePaths.forEachIndexed { index, newFilePath ->
                        val oldFilePath = oldFilePaths[index]
                        if (newFilePath != null && oldFilePath != null) {
                            val effectResult = dao.renameFilePath(oldFilePath, newFilePath)
                            if (effectResult <= 0) {
                                Logger2.e(
                                    "FileTimeDataDao",
                                    "batchRenameFilePath newFilePath = $newFilePath, $oldFilePath"
                                )
                            }
                            add(effectResult)
                        }
                    }
                }
            }
        }
    }

    @RawQuery
    fun queryByCondition(query: SupportSQLiteQuery): List<FileTimeDataEntity>

    @Transaction
    @Query("SELECT * FROM oplus_filetime ")
    fun getAll(): List<FileTimeDataEntity>

    @Query("SELECT * FROM oplus_filetime WHERE id = :id")
    fun getById(id: Long): FileTimeDataEntity?

    @Query("SELECT * FROM oplus_filetime WHERE file_path = :path")
    fun getByPath(path: String): FileTimeDataEntity?

    @Query("SELECT * FROM oplus_filetime WHERE file_path IN (:fullPaths)")
    fun findByPaths(fullPaths: List<String>): List<FileTimeDataEntity>

    /**
     * The argument is used as a LIKE pattern, so callers must add wildcards themselves, e.g. a
     * parent path followed by %.
     */
    @Query("SELECT * FROM oplus_filetime WHERE file_path LIKE :parentPath")
    fun findByParentPath(parentPath: String): List<FileTimeDataEntity>

    @Query("DELETE FROM oplus_filetime WHERE file_path = :path")
    fun removeByPath(path: String): Int

    @Query("UPDATE oplus_filetime SET file_path = :newFilePath WHERE file_path = :oldFilePath ")
    fun renameFilePath(oldFilePath: String, newFilePath: String): Int

    @WorkerThread
    @Transaction
    fun addOrUpdateFileOpenTimes(
        selroNor: Long, lastModifyTimes: List<Long>, paths: List<String>
    ) = FileTimeDaoHelper.addOrUpdateFileOpenTimes(
        this,
        selroNor,
        lastModifyTimes,
        paths,
    )

    @Transaction
    @Query("UPDATE oplus_filetime SET file_open_time = :selroNor WHERE file_path = :filePath ")
    fun updateSelroNor(selroNor: Long, filePath: String): Int

    @WorkerThread
    @Transaction
    fun batchRenameFilePaths(
        oldFilePaths: List<String?>, newFilePaths: List<String?>
    ) = FileTimeDaoHelper.batchRenameFilePaths(this, oldFilePaths, newFilePaths)

}
