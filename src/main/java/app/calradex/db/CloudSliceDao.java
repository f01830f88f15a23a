/*
 * Declares the operations on slice rows of a file task: bulk insert, per-slice status reads and
 * writes, status changes guarded by the current status, and deletes by task, by slice or of
 * everything.
 */
package app.calradex.db;

import java.util.List;

public interface CloudSliceDao {

    void insertSlices(List<CloudSliceFile> slices);

    int getSliceStatus(long fileTaskId, int sliceNumber);

    int deleteAll();

    List<CloudSliceFile> querySlicesByTaskId(long fileTaskId);

    int deleteByTaskId(long fileTaskId);

    int updateAllSlicesByTask(int status, int errorCode, String errorMsg, long fileTaskId);

    /**
     * Changes only the task's slices whose status equals either old value.
     */
    int updateStatusByTaskAndStatuses(int status, int errorCode, String errorMsg, long fileTaskId, int oldStatus, int oldStatus1);

    int updateStatusByTaskAndStatus(int status, int errorCode, String errorMsg, long fileTaskId, int oldStatus);

    int countSlices();

    int deleteSlice(long fileTaskId, int number);

    int updateSliceStatus(int status, long fileTaskId, int number);

    int updateSliceResult(int status, int errorCode, String errorMsg, long fileTaskId, int number);
}
