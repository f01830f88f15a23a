/*
 * Downloads a whole file with a single request and no Range header. run checks for a stop, creates
 * a local cache file, and builds the request from the subclass's getHeaders and
 * createDownloadSliceCall. It then executes the request and validates the status, the MD5
 * information and the body, and streams the body into the cache file. On success it stores the
 * file's cache URI in the sync table, and every outcome is reported through the listener's
 * onFinish. A stop requested on the TransferContext cancels the in-flight call through onStop, and
 * checkStop at several points turns a stop into a stop error.
 */
package com.heytap.cloudkit.libsync.io.transfer.download;

import android.content.Context;

import com.heytap.cloudkit.libcommon.db.CloudDataBase;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpProxy;
import com.heytap.cloudkit.libcommon.netrequest.CloudNetworkException;
import com.heytap.cloudkit.libcommon.netrequest.error.CloudKitError;
import com.heytap.cloudkit.libsync.io.CalraDexLogger;
import com.heytap.cloudkit.libsync.io.net.LimitFileProgressHelper;
import com.heytap.cloudkit.libsync.io.transfer.CloudIOTransferListener;
import com.heytap.cloudkit.libsync.io.transfer.ICloudIOTransferTask;
import com.heytap.cloudkit.libsync.io.transfer.bean.CloudIStopListener;
import com.heytap.cloudkit.libsync.io.transfer.bean.CloudParseFileMd5Result;
import com.heytap.cloudkit.libsync.io.transfer.bean.TransferContext;
import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.CloudIOFile;

import network.BaseListAdapter;
import network.CloudRequestUtil;

import java.io.FileNotFoundException;
import java.util.Map;

import okhttp3.ResponseBody;

import cloudlog.Logger2;

abstract class CloudBaseNotRangeDownloadTask implements ICloudIOTransferTask, CloudIStopListener {
  private static final String TAG = "CloudBaseNotRangeDownloadTask";
  private final CloudIOFile calraDexFile;
  private final CloudDataType cloudDataType;
  private final CloudIOTransferListener calraDexFileListener;
  private final TransferContext transferContext;
  /**
   * Assigned in run, cleared in releaseCall and read in onStop, so a stop arriving on another
   * thread sees the current request and can cancel it.
   */
  private volatile BaseListAdapter<ResponseBody> call;
  /**
   * Forwards the save progress (bytes written so far) to the transfer listener.
   */
  private final LimitFileProgressHelper
      limitFileProgressHelper = new LimitFileProgressHelper(TAG);

  public CloudBaseNotRangeDownloadTask(Context context, CloudIOFile calraDexFile,
      CloudDataType cloudDataType, CloudIOTransferListener calraDexFileListener) {
    // This constructor wraps the Context in a fresh TransferContext, so its stop and fail state
    // belongs to this task alone.
    this(new TransferContext(context), calraDexFile, cloudDataType,
        calraDexFileListener);
  }

  public CloudBaseNotRangeDownloadTask(TransferContext transferContext,
      CloudIOFile calraDexFile, CloudDataType cloudDataType,
      CloudIOTransferListener calraDexFileListener) {
    this.calraDexFile = calraDexFile;
    this.calraDexFileListener = calraDexFileListener;
    this.cloudDataType = cloudDataType;
    this.transferContext = transferContext;
    // Registers as a stop listener so that onStop below can cancel the running call when the
    // context is stopped.
    transferContext.addCloudIStopListener(this);
  }

  @Override
  public void stop(int stopType, int limitErrorCode) {
    // Stopping only records the stop type and limit code on the context; the checkStop calls in
    // run read them and report the matching stop error.
    transferContext.stop(stopType, limitErrorCode);
  }

  private CloudDataBase getCloudDataBase() {
    return CloudDataBase.getInstanceByDataType(cloudDataType);
  }

  public abstract BaseListAdapter<ResponseBody> createDownloadSliceCall(
      CloudIOFile calraDexFile, Map<String, String> headers);

  public abstract Map<String, String> getHeaders(CloudIOFile calraDexFile);

  public abstract CloudParseFileMd5Result parseFileMd5(CloudRequestUtil<ResponseBody> rsp, CloudIOFile calraDexFile);

  @Override
  public CloudDataType getCloudDataType() {
    return cloudDataType;
  }

  @Override
  public CloudIOFile getCalraDexFile() {
    return calraDexFile;
  }

  @Override
  public boolean isAbortOtherTask() {
    return false;
  }

  @Override
  public void abort(CloudIOFile calraDexFile, CloudKitError cloudKitError) {

  }

  /**
   * When stopped, this already reports the stop error through onFinish, so callers must just
   * return on true and must not report again; from only labels the log line.
   */
  private boolean checkStop(String from) {
    if (transferContext.isStop()) {
      Logger2.d(TAG,
          "download small file checkStop stop success" + ", from:"
              + from + getLogMsg());
      onFinish(CloudBaseDownloadTask.getDownloadStopError(calraDexFile,
          transferContext.getStopType(), transferContext.getLimitErrorCode()));
      return true;
    }
    return false;
  }

  /**
   * The inner error code and message are copied onto the file before the listener runs, so the
   * listener can read them from the file as well as from the error.
   */
  private void onFinish(CloudKitError cloudKitError) {

    String errorMsg = cloudKitError.getErrorMsg();
    calraDexFile.setErrorCode(cloudKitError.getInnerErrorCode());
    calraDexFile.setErrorMsg(errorMsg);
    calraDexFileListener
        .onFinish(calraDexFile, cloudDataType, cloudKitError);

  }

  /**
   * A failed cache-file creation maps to the no-space error when isNoSpace is set, and otherwise
   * to the cache-dir error carrying its errorMsg; success maps to NO_ERROR.
   */
  private CloudKitError parseGetDownloadCacheFileResult(GetDownloadCacheFileResult newDownLoadFile) {
    if (!newDownLoadFile.isSuccess) {
      CloudKitError cloudKitError = newDownLoadFile.isNoSpace ?
          CloudKitError.DOWNLOAD_SMALL_FILE_NO_LOCAL_SPACE :
          CloudKitError
              .createByFormat(CloudKitError.DOWNLOAD_SMALL_FILE_CACHE_DIR_FAIL,
                  newDownLoadFile.errorMsg);
      CalraDexLogger.e(TAG, cloudKitError.getErrorMsg() + getLogMsg());
      return cloudKitError;
    }
    return CloudKitError.NO_ERROR;
  }


  @Override
  public void run() {
    // The first stop check comes before anything is created on disk.
    if (checkStop("download small file first stop ")) {
      return;
    }

    CalraDexLogger.i(TAG, "start download small file " + getLogMsg());
    GetDownloadCacheFileResult newDownLoadFile = CloudDownloadCacheUtil
        .newDownloadCacheFile(transferContext.getContext(), calraDexFile);
    CloudKitError getRsp = parseGetDownloadCacheFileResult(newDownLoadFile);
    if (!getRsp.isSuccess()) {
      CalraDexLogger.e(TAG, getRsp.getErrorMsg() + getLogMsg());
      onFinish(getRsp);
      return;
    }
    CalraDexLogger.i(TAG,
        "download small file start download, savePath:"
            + newDownLoadFile.file.getAbsolutePath() + getLogMsg());
    // The second stop check comes after the cache file exists but before any network request.
    if (checkStop("download small file second stop ")) {
      return;
    }
    Map<String, String> params = getHeaders(calraDexFile);
    try {
      call = createDownloadSliceCall(calraDexFile, params);
      // The blocking execute can be interrupted by onStop cancelling the call; that surfaces as an
      // exception handled in doException.
      CloudRequestUtil<ResponseBody> rsp = call.execute();
      // isDownloadRspError has already reported any failure or stop through onFinish, so the task
      // only returns here.
      if (isDownloadRspError(rsp, newDownLoadFile)) {
        return;
      }
      // The saved file's location is kept as a file URI string and persisted through the sync DAO,
      // so later readers can find the downloaded content.
      calraDexFile.setCacheUri(newDownLoadFile.file.toURI().toString());
      getCloudDataBase().getSyncDao()
          .updateCacheUri(calraDexFile.getCacheUri(),
              calraDexFile);
      CalraDexLogger.i(TAG,
          "download small file and save success " + getLogMsg());
      onFinish(CloudKitError.NO_ERROR);
    } catch (Exception e1) {
      // This catches network failures as well as exceptions from saving or from the database
      // update after a successful download.
      doException(e1);
    } finally {
      // Clearing the call after every outcome keeps a later onStop from cancelling a request that
      // has already finished.
      releaseCall();
    }
  }


  private synchronized void releaseCall() {
    call = null;
  }

  @Override
  public synchronized void onStop(int stopType, int limitErrorCode) {
    if (null != call) {
      CalraDexLogger.i(TAG,
          "onStop stopType:" + stopType + " limitErrorCode:"
              + limitErrorCode + " " + getLogMsg());
      call.cancel();
    }
  }

  public String getLogMsg() {
    return CalraDexLogger.getPrintLog(cloudDataType, calraDexFile);
  }

  private CloudKitError doSaveFileFail(
      CloudDownloadSaveUtil.CloudDownloadSaveResult cloudDownloadSaveResult) {
    if (cloudDownloadSaveResult.isMd5NotMatchError) {
      CloudKitError cloudKitError = CloudKitError
          .createByFormat(
              CloudKitError.DOWNLOAD_SMALL_FILE_MD5_FAIL,
              cloudDownloadSaveResult.errorMsg);
      CalraDexLogger.e(TAG,
          cloudKitError.getErrorMsg() + getLogMsg());
      return cloudKitError;
    }
    CalraDexLogger.i(TAG, "download small file save fail " + getLogMsg());
    return CloudKitError.DOWNLOAD_SMALL_FILE_SAVE_FAIL;
  }

  private boolean isDownloadRspError(CloudRequestUtil<ResponseBody> rsp,
      GetDownloadCacheFileResult newDownLoadFile) throws FileNotFoundException {
    // A stop that arrived while the request ran wins over whatever the response says.
    if (checkStop("download small file after rsp real stop ")) {
      return true;
    }

    // Only 200 counts as success; for example, a 206 or a 404 fails here, with the status in the
    // message and as the sub server error code.
    if (rsp.code() != 200) {
      CloudKitError cloudKitError = CloudKitError
          .createByFormat(CloudKitError.DOWNLOAD_SMALL_FILE_RSP_FAIL,
              String.valueOf(rsp.code()),
              "HttpStatus Error " + rsp.message());
      cloudKitError.setSubServerErrorCode(rsp.code());
      CalraDexLogger.e(TAG,
          "download small file rsp fail " + cloudKitError.getErrorMsg()
              + " " + getLogMsg());
      onFinish(cloudKitError);
      return true;
    }

    // The subclass extracts the expected MD5 and whether to check it from the response; a parse
    // error ends the download before the body is read.
    CloudParseFileMd5Result cloudParseFileMd5Result = parseFileMd5(rsp, calraDexFile);
    if (!cloudParseFileMd5Result.getCloudKitError().isSuccess()) {
      onFinish(cloudParseFileMd5Result.getCloudKitError());
      return true;
    }

    if (null == rsp.body()) {
      CalraDexLogger.i(TAG,
          "download small file response is null " + getLogMsg());
      onFinish(CloudKitError.DOWNLOAD_SMALL_FILE_RSP_BODY_NULL);
      return true;
    }

    // The body is streamed into the cache file, with the MD5 verified when the parse result asks
    // for it; the progress callback's offset goes to the helper while total is ignored.
    CloudDownloadSaveUtil.CloudDownloadSaveResult cloudDownloadSaveResult = CloudDownloadSaveUtil
        .save(newDownLoadFile.file, cloudParseFileMd5Result.isNeedCheckMd5(),
            cloudParseFileMd5Result.getFileMd5(),
            rsp.body().byteStream(), rsp.body().contentLength(),
            (offset, total) -> limitFileProgressHelper
                .onNormalFileTotalProcess(calraDexFile, cloudDataType, offset,
                    calraDexFileListener));
    // The stop check runs before the save result is examined, so a stop during saving is reported
    // as a stop even if the save also failed.
    if (checkStop("download small file after save real stop ")) {
      return true;
    }

    if (!cloudDownloadSaveResult.isSuccess) {
      onFinish(doSaveFileFail(cloudDownloadSaveResult));
      return true;
    }
    return false;
  }

  private void doException(Exception e1) {
    CalraDexLogger.i(TAG,
        "download small file response onFailure " + e1.getMessage() + getLogMsg());
    // A cancelled call usually arrives here as an exception, so the stop is checked first and
    // reported as a stop rather than as a network error.
    if (checkStop("download small file stop in exception")) {
      return;
    }
    int errorType =
        CloudNetworkException.doException(null == e1.getCause() ? e1 : e1.getCause());
    if (errorType == CloudHttpProxy.CloudProxyRspError.NETWORK_ERROR.getError()) {
      CloudKitError cloudKitError = CloudKitError.createByFormat(
          CloudKitError.DOWNLOAD_SMALL_FILE_RSP_NETWORK_ERROR,
          String.valueOf(errorType),
          e1.getMessage());
      Logger2.e(TAG,
          "download small file response fail network error" + getLogMsg());
      onFinish(cloudKitError);
      return;
    }
    // Any other exception becomes a response failure with an empty status-code part.
    onFinish(CloudKitError
        .createByFormat(CloudKitError.DOWNLOAD_SMALL_FILE_RSP_FAIL, "",
            "rsp exception " + e1.getMessage()));
  }
}
