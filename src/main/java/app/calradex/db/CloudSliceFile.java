/*
 * Holds one slice of a file task as stored in the CloudSliceFile table: task ID, slice size, slice
 * number, chunk size, status and error details. CloudSliceDaoImpl binds these fields into rows and
 * rebuilds objects from them, setting status and error fields after construction.
 * getLastSliceOffset treats slice numbers as starting at 1.
 */
package app.calradex.db;

import com.heytap.cloudkit.libcommon.bean.io.CloudSliceStatus;

public class CloudSliceFile {
    /**
     * New slices start at INIT with error code 0 and an empty message until a read from the table
     * overwrites all three.
     */
    private int status = CloudSliceStatus.INIT.getStatus();
    private int errorCode = 0;
    private String errorMsg = "";
    private long fileTaskId;
    private long sliceSize;
    private int sliceNumber;
    private long chunkSize;

    /**
     * 初始化时直接会设置文件块的 INIT 状态
     *
     * @param sliceNumber 第sliceNumber 个文件块
     */
    public CloudSliceFile(long fileTaskId, long sliceSize, int sliceNumber, long chunkSize) {
        this.fileTaskId = fileTaskId;
        this.sliceSize = sliceSize;
        this.sliceNumber = sliceNumber;
        this.chunkSize = chunkSize;
    }

    public long getChunkSize() {
        return chunkSize;
    }


    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public long getFileTaskId() {
        return fileTaskId;
    }

    public long getLastSliceOffset() {
        // Start byte of this slice, assuming every earlier slice is sliceSize long. For example,
        // slice 3 with size 1048576 gives 2 × 1048576 = 2097152, and slice 1 gives 0. The
        // arithmetic is done in long, so large offsets do not wrap.
        return ((long) (sliceNumber - 1)) * sliceSize;
    }

    public String describe() {
        // Shorter than toString: it leaves out the error code and message.
        return "CloudSliceFile{" +
                "fileTaskId=" + fileTaskId +
                ", sliceSize=" + sliceSize +
                ", sliceNumber=" + sliceNumber +
                ", chunkSize=" + chunkSize +
                ", status=" + status +
                '}';
    }

    public int getSliceNumber() {
        return sliceNumber;
    }

    public long getSliceSize() {
        return sliceSize;
    }

    public int getStatus() {
        return status;
    }

    public void setChunkSize(long chunkSize) {
        this.chunkSize = chunkSize;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setFileTaskId(long fileTaskId) {
        this.fileTaskId = fileTaskId;
    }


    public void setSliceNumber(int sliceNumber) {
        this.sliceNumber = sliceNumber;
    }

    public void setSliceSize(long sliceSize) {
        this.sliceSize = sliceSize;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "CloudSliceFile{" +
                "fileTaskId=" + fileTaskId +
                ", sliceSize=" + sliceSize +
                ", sliceNumber=" + sliceNumber +
                ", chunkSize=" + chunkSize +
                ", status=" + status +
                ", errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }
}
