/*
 * Declares the row operations that CalraDexFileDaoImpl calls for CloudIOFile records:
 * list-returning queries, int-returning updates, deletes and counts, and one long-returning
 * insert. Row keys are built from module, zone, type, MD5 and share info. To these they add either
 * fileUri, or filePath together with cloudId and cloudThumbInfo.
 */
package app.calradex.db;

import com.heytap.cloudkit.libsync.service.CloudIOFile;

import java.util.List;

public interface CalraDexFileRoomDao {

    /**
     * listByKeyPrefix calls this with SUCCESS status and UPLOAD type as the middle arguments.
     */
    List<CloudIOFile> queryByModuleZoneStatusType(String module, String zone, int status, int type, String op);

    /**
     * Takes a whole CloudIOFile; CalraDexFileDaoImpl.insertAndGetId returns this long unchanged.
     */
    long insertFileRow(CloudIOFile ele);

    int deleteByModule(String module);

    int deleteByModuleZone(String module, String zone);

    /**
     * URI-keyed counterpart of deleteFileByPath; deleteFile uses it for upload entries.
     */
    int deleteUploadFile(String module, String zone, int type, String fileUri, String md5, String shareInfo);

    List<CloudIOFile> queryByModuleStatusType(String module, int status, int type, String op);

    List<CloudIOFile> queryByModule(String module);

    /**
     * Receives the int argument of listByStatus as type.
     */
    List<CloudIOFile> queryByModuleType(String module, int type);

    List<CloudIOFile> queryByModuleZone(String module, String zone);

    /**
     * Receives the long createdSince of listSince as taskId.
     */
    List<CloudIOFile> queryByTaskId(long taskId);

    List<CloudIOFile> queryByFileInfo(String module, String zone, int type, String filePath, String md5, String cloudId, String cloudThumbInfo, String shareInfo);

    int updateUploadResult(int status, int retryCount, int errorCode, String errorMsg, long lastModifyTime, String module, String zone, int type, String fileUri, String md5, String shareInfo);

    int updateDownloadResult(int status, int retryCount, int errorCode, String errorMsg, long lastModifyTime, String module, String zone, int type, String filePath, String md5, String cloudId, String cloudThumbInfo, String shareInfo);

    /**
     * taskId is the first value; updateTimestamp passes its timestamp here.
     */
    int updateSizeById(long taskId, String module, String zone, int type, String fileUri, String md5, String shareInfo);

    /**
     * value receives the module argument of updateSize and size its long size.
     */
    int updateCloudId(String value, long size, String module, String zone, int type, String filePath, String md5, String cloudId, String cloudThumbInfo, String shareInfo);

    int countFiles();

    int countPending();

    /**
     * Path-keyed, and unlike updateFileStatus it has no extColumn1 or extInt2 parameter.
     */
    int updateFileResult(int status, int retryCount, int errorCode, String errorMsg, long lastModifyTime, int sliceCount, String extInfo, String extStr, int extInt1, String module, String zone, int type, String filePath, String md5, String cloudId, String cloudThumbInfo, String shareInfo);

    /**
     * insertFiles passes its list here as ops.
     */
    int deleteByIds(String module, List<String> ops);

    int updateFileStatus(int status, int retryCount, int errorCode, String errorMsg, long lastModifyTime, int sliceCount, String extInfo, String extStr, String extColumn1, int extInt1, int extInt2, String module, String zone, int type, String fileUri, String md5, String shareInfo);

    /**
     * queryMatchingFiles uses the returned list as its lookup for upload entries.
     */
    List<CloudIOFile> insertUploadFile(String module, String zone, int type, String fileUri, String md5, String shareInfo);

    List<CloudIOFile> queryUploadedList(int status, int type, String op);

    int updateByPath(String value, String module, String zone, int type, String filePath, String md5, String cloudId, String cloudThumbInfo, String shareInfo);

    int updateUploadByUri(String id, String path, String module, String zone, int type, String fileUri, String md5, String shareInfo);

    int updateFileInfoByUri(String id, String name, String module, String zone, int type, String fileUri, String md5, String shareInfo);

    int updateFileUri(String id, String name, String module, String zone, int type, String fileUri, String md5, String shareInfo);

    /**
     * extLong1 receives the long last value passed to updateStatus.
     */
    int updateSliceProgress(int status, int retryCount, int errorCode, String errorMsg, long lastModifyTime, int sliceCount, String extInfo, String extStr, int extInt1, long extLong1, String module, String zone, int type, String filePath, String md5, String cloudId, String cloudThumbInfo, String shareInfo);

    int deleteFileByPath(String module, String zone, int type, String filePath, String md5, String cloudId, String cloudThumbInfo, String shareInfo);

    int deleteByFilePath(String value, String module, String zone, int type, String filePath, String md5, String cloudId, String cloudThumbInfo, String shareInfo);

    int deleteUploadByUri(String value, String remoteId, String module, String zone, int type, String fileUri, String md5, String shareInfo);

    List<CloudIOFile> queryByStatusTypeAndPage(int status, int type, String op, int stateFilter, long typeFilter);

    /**
     * sliceZone is a value separate from zone, which belongs to the row key.
     */
    int updateFileDetails(String sliceZone, String taskId, String idSetFilter, String logIdLong, String hashContent, String fileIdSetting, String fileMd5Long, String sliceRuleId, String module, String zone, int type, String fileUri, String md5, String shareInfo);

    List<CloudIOFile> queryAll();
}
