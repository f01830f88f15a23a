/*
 * Adapts the file-record operations of CalraDexFileDao2 onto the object returned by
 * getDatabase().n(), turning each CloudIOFile into the column values that select its row. Some
 * methods branch on CloudIOType.UPLOAD. Those methods select upload entries by module, zone, type,
 * file URI, MD5 and share info, and select other types by file path, cloud ID and cloud thumb info
 * instead of the URI. Every other method uses one key set, whatever type op has. The only state is
 * the database type, and getDatabase resolves the database again on every call.
 */
package app.calradex.db;

import com.heytap.cloudkit.libcommon.bean.io.CloudIOStatus;
import com.heytap.cloudkit.libcommon.bean.io.CloudIOType;
import com.heytap.cloudkit.libcommon.db.CloudDataBase;
import com.heytap.cloudkit.libcommon.db.CloudDataBaseType;
import com.heytap.cloudkit.libsync.service.CloudIOFile;

import java.util.List;

import app.logging.Logger2;

public class CalraDexFileDaoImpl implements CalraDexFileDao2 {

    /**
     * The only field; getDatabase passes it to CloudDataBase.q on each call, so every method works
     * against the database chosen at construction.
     */
    public final CloudDataBaseType dbType;

    public CalraDexFileDaoImpl(CloudDataBaseType dbType){
        this.dbType = dbType;
    }

    @Override
    public int insertFile(CloudIOStatus status, int retryCount, int errorCode, String errorMsg, long millis,
                          int sliceCount, String extInfo, String extStr, String extColumn1, int extInt1, int extInt2,
                          CloudIOFile op){
        // Writes status.getStatus(), the int code rather than the enum, together with the retry,
        // error, time and extension values through updateFileStatus. The row is picked by op's
        // module, zone, type, file URI, MD5 and share info whatever op's type is, and the
        // delegate's int result is passed back as is.
        return getDatabase().n().updateFileStatus(status.getStatus(), retryCount, errorCode, errorMsg, millis, sliceCount, extInfo,
                extStr, extColumn1, extInt1, extInt2, op.getModule(),
                op.getZone(), op.getType(), op.getFileUri(), op.getMd5(), op.getShareInfo());
    }

    @Override
    public int insertFiles(List<String> vals){
        // Hands vals to deleteByIds as its list argument and returns the delegate's count
        // unchanged.
        return getDatabase().n().deleteByIds("", vals);
    }

    @Override
    public int deleteFile(CloudIOFile op){
        // Upload entries are selected by file URI; every other type goes by file path, cloud ID
        // and cloud thumb info, so op must carry the fields its own branch reads.
        if (op.getType() == CloudIOType.UPLOAD.getType()) {
            return getDatabase().n().deleteUploadFile(op.getModule(), op.getZone(), op.getType(), op.getFileUri(), op.getMd5(), op.getShareInfo());
        } else {
            return getDatabase().n().deleteFileByPath(op.getModule(), op.getZone(), op.getType(), op.getFilePath(), op.getMd5(), op.getCloudId(),
                    op.getCloudThumbInfo(), op.getShareInfo());
        }
    }

    @Override
    public int updateFileHash(String id, String path, CloudIOFile op){
        // id and path are the leading values, followed by op's URI-based key, whatever op's type.
        return getDatabase().n().updateUploadByUri(id, path, op.getModule(), op.getZone(), op.getType(), op.getFileUri(), op.getMd5(), op.getShareInfo());
    }

    @Override
    public int updatePath(String module, CloudIOFile values){
        // module is passed as the leading value ahead of op's path-based key, which includes cloud
        // ID and cloud thumb info.
        return getDatabase().n().deleteByFilePath(module, values.getModule(), values.getZone(), values.getType(), values.getFilePath(),
                values.getMd5(), values.getCloudId(), values.getCloudThumbInfo(), values.getShareInfo());
    }

    @Override
    public int updateFileInfo(String id, String name, CloudIOFile op){
        // id and name lead, followed by op's URI-based key regardless of op's type.
        return getDatabase().n().updateFileUri(id, name, op.getModule(), op.getZone(), op.getType(), op.getFileUri(), op.getMd5(), op.getShareInfo());
    }

    @Override
    public int updateFileDetails(String zone, String taskId, String idSetFilter, String logIdLong,
                                 String hashContent, String fileIdSetting, String fileMd5Long, CloudIOFile op){
        // The leading zone argument is separate from op.getZone(), which is only part of the row
        // key; op's slice rule ID is forwarded between the detail values and the key.
        return getDatabase().n().updateFileDetails(zone, taskId, idSetFilter, logIdLong, hashContent, fileIdSetting,
                fileMd5Long, op.getSliceRuleId(), op.getModule(), op.getZone(), op.getType(), op.getFileUri(),
                op.getMd5(), op.getShareInfo());
    }

    @Override
    public int updateRemoteId(String type, String remoteId, CloudIOFile op){
        // type and remoteId are the leading values; op supplies the URI-based key.
        return getDatabase().n().deleteUploadByUri(type, remoteId,
                op.getModule(), op.getZone(), op.getType(), op.getFileUri(),
                op.getMd5(), op.getShareInfo());
    }

    @Override
    public int updateResult(CloudIOStatus status, int retryCount, int errorCode, String errorMsg, long millis,
                            int sliceCount, String extInfo, String extStr, int extInt1, CloudIOFile op){
        // Carries the same values as insertFile minus extColumn1 and extInt2, but the row is
        // picked by file path, cloud ID and thumb info rather than file URI.
        return getDatabase().n().updateFileResult(status.getStatus(), retryCount, errorCode, errorMsg, millis, sliceCount, extInfo,
                extStr, extInt1, op.getModule(),
                op.getZone(), op.getType(), op.getFilePath(), op.getMd5(), op.getCloudId(), op.getCloudThumbInfo(),
                op.getShareInfo());
    }

    @Override
    public int updateStatus(CloudIOStatus status, int retryCount, int errorCode, String errorMsg, long millis, int sliceCount, String extInfo, String extStr, int extInt1, long extInt2, CloudIOFile op) {
        // extInt2 is a long here and reaches the delegate's long parameter, so it is never
        // narrowed to int.
        return getDatabase().n().updateSliceProgress(status.getStatus(), retryCount, errorCode, errorMsg, millis, sliceCount, extInfo, extStr, extInt1, extInt2,
                    op.getModule(), op.getZone(), op.getType(), op.getFilePath(), op.getMd5(), op.getCloudId(), op.getCloudThumbInfo(), op.getShareInfo());
    }

    @Override
    public int updateProgress(CloudIOStatus status, int retryCount, int errorCode, String errorMsg, long millis, CloudIOFile op) {
        // Only status, retry count, error and time are passed; the type check picks the URI-keyed
        // variant for uploads and the path-keyed one for everything else.
        if (op.getType() == CloudIOType.UPLOAD.getType()) {
            return getDatabase().n().updateUploadResult(status.getStatus(), retryCount, errorCode, errorMsg, millis,
                    op.getModule(), op.getZone(), op.getType(), op.getFileUri(), op.getMd5(), op.getShareInfo());
        }
        return getDatabase().n().updateDownloadResult(status.getStatus(), retryCount, errorCode, errorMsg, millis,
                op.getModule(), op.getZone(), op.getType(), op.getFilePath(), op.getMd5(), op.getCloudId(), op.getCloudThumbInfo(), op.getShareInfo());
    }

    @Override
    public int updateSize(String module, long size, CloudIOFile op) {
        // module and size are the values passed ahead of op's path-based key.
        return getDatabase().n().updateCloudId(module, size, op.getModule(), op.getZone(), op.getType(), op.getFilePath(), op.getMd5(), op.getCloudId(),
                op.getCloudThumbInfo(), op.getShareInfo());
    }

    @Override
    public int updateTimestamp(long timestamp, CloudIOFile op) {
        // The timestamp is the first value passed to updateSizeById, followed by op's URI-based
        // key.
        return getDatabase().n().updateSizeById(timestamp, op.getModule(),
                    op.getZone(), op.getType(), op.getFileUri(), op.getMd5(), op.getShareInfo());
    }

    @Override
    public int updateFileMeta(String id, String name, CloudIOFile op) {
        // Upload entries pass both id and name; the path-keyed branch passes id only.
        if (op.getType() == CloudIOType.UPLOAD.getType()) {
            return getDatabase().n().updateFileInfoByUri(id, name, op.getModule(), op.getZone(), op.getType(), op.getFileUri(), op.getMd5(), op.getShareInfo());
        }
        return getDatabase().n().updateByPath(id, op.getModule(), op.getZone(), op.getType(), op.getFilePath(), op.getMd5(), op.getCloudId(), op.getCloudThumbInfo(), op.getShareInfo());
    }

    @Override
    public int updateByKeys(String module, String zone) {
        // Acts on every row with this module and zone; no CloudIOFile key narrows it further.
        return getDatabase().n().deleteByModuleZone(module, zone);
    }

    @Override
    public List<CloudIOFile> findByParentAndName(String module, String zone) {
        List<CloudIOFile> files = getDatabase().n().queryByModuleZone(module, zone);
        return files;
    }

    @Override
    public List<CloudIOFile> listByFolder(String module) {
        List<CloudIOFile> files = getDatabase().n().queryByModule(module);
        return files;
    }

    @Override
    public List<CloudIOFile> listByKeyPrefix(String module, String zone) {
        // Adds a fixed filter of status SUCCESS and type UPLOAD to the module and zone.
        List<CloudIOFile> files = getDatabase().n().queryByModuleZoneStatusType(module, zone, CloudIOStatus.SUCCESS.getStatus(), CloudIOType.UPLOAD.getType(), "");
        return files;
    }

    @Override
    public List<CloudIOFile> listByStatus(String module, int taskId) {
        // The int argument is forwarded as the type parameter of queryByModuleType.
        List<CloudIOFile> files = getDatabase().n().queryByModuleType(module, taskId);
        return files;
    }

    @Override
    public List<CloudIOFile> listAll() {
        // Same SUCCESS and UPLOAD filter with no module or zone restriction.
        List<CloudIOFile> files = getDatabase().n().queryUploadedList(CloudIOStatus.SUCCESS.getStatus(), CloudIOType.UPLOAD.getType(), "");
        return files;
    }

    @Override
    public List<CloudIOFile> listPending(int stateFilter, long typeFilter) {
        // stateFilter and typeFilter are appended unchanged after the SUCCESS and UPLOAD filter.
        List<CloudIOFile> files = getDatabase().n().queryByStatusTypeAndPage(CloudIOStatus.SUCCESS.getStatus(), CloudIOType.UPLOAD.getType(), "", stateFilter, typeFilter);
        return files;
    }

    @Override
    public List<CloudIOFile> listByParent(String module) {
        // Module-only variant of the SUCCESS and UPLOAD query.
        List<CloudIOFile> files = getDatabase().n().queryByModuleStatusType(module, CloudIOStatus.SUCCESS.getStatus(), CloudIOType.UPLOAD.getType(), "");
        return files;
    }

    @Override
    public List<CloudIOFile> listSince(long createdSince) {
        // createdSince is forwarded as the taskId argument of queryByTaskId.
        List<CloudIOFile> files = getDatabase().n().queryByTaskId(createdSince);
        return files;
    }

    @Override
    public CloudIOFile upsertFile(CloudIOFile op) {
        // Returns the first matching row or null, and inserts nothing. When the key matches
        // several rows a log line is written and the first in list order is still returned, so
        // which row wins depends on the delegate query's ordering.
        List<CloudIOFile> files = queryMatchingFiles(op);
        if (files != null && !files.isEmpty()) {
            if (files.size() > 1) {
                Logger2.log("CalraDexFileDaoImpl", "queryExistCalraDexFile size > 1 ");
            }
            return files.get(0);
        }
        return null;
    }

    @Override
    public long insertAndGetId(CloudIOFile op) {
        // Returns the long produced by insertFileRow unchanged.
        return getDatabase().n().insertFileRow(op);
    }

    public final List<CloudIOFile> queryMatchingFiles(CloudIOFile op) {
        // Same type split as deleteFile: uploads by URI, others by path, cloud ID and thumb info.
        if (op.getType() == CloudIOType.UPLOAD.getType()) {
            return getDatabase().n().insertUploadFile(op.getModule(), op.getZone(), op.getType(), op.getFileUri(), op.getMd5(), op.getShareInfo());
        } else {
            return getDatabase().n().queryByFileInfo(op.getModule(), op.getZone(), op.getType(), op.getFilePath(), op.getMd5(), op.getCloudId(), op.getCloudThumbInfo(), op.getShareInfo());
        }
    }

    public final CloudDataBase getDatabase() {
        // No handle is cached; every DAO method calls this, so each call passes dbType to
        // CloudDataBase.q again.
        return CloudDataBase.q(dbType);
    }

    @Override
    public int countAll() {
        // Returns the delegate's countFiles result with no filter added here.
        return getDatabase().n().countFiles();
    }

    @Override
    public int countPending(){
        return getDatabase().n().countPending();
    }

    @Override
    public int deleteByPath(String module){
        // Passes module straight to deleteByModule and returns its int.
        return getDatabase().n().deleteByModule(module);
    }
}
