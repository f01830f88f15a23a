package app.calradex.db;

/**
 * One row of CloudTransferRecordEntity: per storage key, the transfer type, file size, the time
 * stamp of the last update (data) and the success and fail counts since then.
 */
public class TransferRecord {
    public String key;
    public int transferType;
    public long fileSize;
    public long data;
    public int successCount;
    public int failCount;

    public TransferRecord(String key, int transferType, long fileSize, long data, int successCount, int failCount) {
        this.key = key;
        this.transferType = transferType;
        this.fileSize = fileSize;
        this.data = data;
        this.successCount = successCount;
        this.failCount = failCount;
    }
}
