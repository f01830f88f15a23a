/*
 * Downloads one slice of a larger file as a Callable, requesting the slice's byte range and
 * writing it at its offset into the file named by the file's cache URI. Each attempt checks the
 * shared TransferContext for a stop or an earlier failure, and then validates the response status
 * (via the subclass), the body and the slice MD5 before writing. Every result passes through
 * setDownloadSliceResult, which records the slice status in the slice table, notifies the listener
 * and, on error, marks the shared context as failed so the other slices of the same file give up.
 * A ReadNetIOException is retried with growing pauses, and onStop cancels the in-flight request.
 */
package com.heytap.cloudkit.libsync.io.transfer.download;

import android.net.Uri;

import app.calradex.db.CloudSliceFile;

import com.heytap.cloudkit.libcommon.bean.io.CloudSliceStatus;
import com.heytap.cloudkit.libcommon.db.CloudDataBase;
import com.heytap.cloudkit.libcommon.netrequest.CloudHttpProxy;
import com.heytap.cloudkit.libcommon.netrequest.CloudNetworkException;
import com.heytap.cloudkit.libcommon.netrequest.error.CloudKitError;
import com.heytap.cloudkit.libsync.ext.ReadNetIOException;
import com.heytap.cloudkit.libsync.io.CalraDexLogger;
import com.heytap.cloudkit.libsync.io.transfer.bean.CloudIStopListener;
import com.heytap.cloudkit.libsync.io.transfer.bean.CloudParseSliceMd5Result;
import com.heytap.cloudkit.libsync.io.transfer.bean.CloudSliceFileListener;
import com.heytap.cloudkit.libsync.io.transfer.bean.TransferContext;
import com.heytap.cloudkit.libsync.io.transfer.upload.bean.CloudSliceFileResult;
import com.heytap.cloudkit.libsync.service.CloudDataType;
import com.heytap.cloudkit.libsync.service.CloudIOFile;

import network.BaseListAdapter;
import network.CloudRequestUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;

import cloudlog.Logger2;

abstract class CloudBaseSliceFileDownloadTask implements Callable<CloudSliceFileResult>,
    CloudIStopListener {
  private static final String TAG = "CloudBaseSliceFileDownloadTask";
  /**
   * Counts retries after ReadNetIOException; the loop in call ends once it reaches 3.
   */
  private int retryCount = 0;
  private final TransferContext transferContext;
  private final CloudSliceFile cloudSliceFile;
  private final CloudIOFile calraDexFile;
  private final CloudDataType cloudDataType;
  private final CloudSliceFileListener cloudSliceFileListener;
  /**
   * Set for each attempt in downloadAndSaveSlice and cleared after it, so onStop only cancels a
   * request that is actually running.
   */
  private volatile BaseListAdapter<ResponseBody> downloadSliceCall;

  public abstract BaseListAdapter<ResponseBody> createDownloadSliceCall(
      CloudIOFile calraDexFile, Map<String, String> headers);

  public abstract Map<String, String> getHeaders(CloudIOFile calraDexFile);

  /**
   * The subclass decides which HTTP status codes mean the ranged request succeeded.
   */
  public abstract boolean isDownloadSliceRspSuccess(int code);

  public abstract CloudParseSliceMd5Result parseSliceMd5(CloudRequestUtil<ResponseBody> rsp,
      CloudIOFile calraDexFile, String range);


  public CloudBaseSliceFileDownloadTask(TransferContext transferContext,
      CloudSliceFile cloudSliceFile, CloudIOFile calraDexFile,
      CloudDataType cloudDataType, CloudSliceFileListener cloudSliceFileListener) {
    this.cloudSliceFile = cloudSliceFile;
    this.calraDexFile = calraDexFile;
    this.cloudDataType = cloudDataType;
    this.cloudSliceFileListener = cloudSliceFileListener;
    this.transferContext = transferContext;
    // Registers as a stop listener so a stop on the shared context can cancel this slice's request
    // through onStop.
    transferContext.addCloudIStopListener(this);
  }

  private boolean checkStop() {
    return transferContext.isStop();
  }

  public String getLogMsg(String range) {
    return " " + range + " " + CalraDexLogger.getPrintLog(cloudDataType, calraDexFile);
  }

  private CloudDataBase getCloudDataBase() {
    return CloudDataBase.getInstanceByDataType(cloudDataType);
  }

  /**
   * Any inner code other than NO_ERROR's marks the shared context as failed, so other slices stop
   * in isAllowCall. The slice row, keyed by fileTaskId and sliceNumber, is set to FAIL or SUCCESS
   * before the listener is told and the result returned. The range argument is used only in log
   * text.
   */
  public CloudSliceFileResult setDownloadSliceResult(
      CloudKitError cloudKitError, String range) {
    String errorMsg = cloudKitError.getErrorMsg();
    cloudSliceFile.setErrorCode(cloudKitError.getInnerErrorCode());
    cloudSliceFile.setErrorMsg(errorMsg);

    if (cloudKitError.getInnerErrorCode() != CloudKitError.NO_ERROR.getInnerErrorCode()) {
      transferContext.setFail(cloudKitError);
      int dbResult = getCloudDataBase().getSliceDao()
          .updateSliceStatus(CloudSliceStatus.FAIL.getStatus(),
              cloudSliceFile.getErrorCode(), cloudSliceFile.getErrorMsg(),
              cloudSliceFile.getFileTaskId(),
              cloudSliceFile.getSliceNumber());
      CalraDexLogger.i(TAG,
          "download slice file fail setDownloadSliceResult fileTaskId:"
              + calraDexFile.getId() + " db.result:" + dbResult + " "
              + cloudKitError.getErrorMsg() + getLogMsg(range));
    } else {
      int dbResult = getCloudDataBase().getSliceDao()
          .updateSliceStatus(CloudSliceStatus.SUCCESS.getStatus(),
              cloudSliceFile.getErrorCode(), cloudSliceFile.getErrorMsg(),
              cloudSliceFile.getFileTaskId(),
              cloudSliceFile.getSliceNumber());
      CalraDexLogger.i(TAG,
          "download slice file success setDownloadSliceResult fileTaskId:"
              + calraDexFile.getId() + " db.result:" + dbResult + getLogMsg(range));
    }
    cloudSliceFileListener
        .onFinish(calraDexFile, cloudSliceFile, cloudKitError);
    return new CloudSliceFileResult(calraDexFile, cloudSliceFile, cloudKitError);
  }

  /**
   * Builds an inclusive HTTP range. For example, an offset of 1048576 and a chunk size of 524288
   * give "bytes=1048576-1572863", exactly 524288 bytes.
   */
  private String getRange() {
    return "bytes=" + cloudSliceFile.getLastSliceOffset()
        + "-" + (cloudSliceFile.getLastSliceOffset()
        + cloudSliceFile.getChunkSize() - 1L);
  }

  /**
   * A stop is checked before a failure, so a stopped transfer reports the stop error even if
   * another slice has already failed; otherwise the other slice's error is reused for this one.
   */
  private CloudKitError isAllowCall() {
    if (checkStop()) {
      return CloudKitError.createFormatErrorByStopType(
          CloudKitError.DOWNLOAD_BIG_FILE_STOP_SLICE,
          transferContext.getStopType(), transferContext.getLimitErrorCode(),
          "download slice file call start stop");
    }

    if (transferContext.isFail()) {
      return transferContext.getFailCloudKitError();
    }

    return CloudKitError.NO_ERROR;
  }

  /**
   * Status is checked before the body, so a failed status is reported even when a body is present.
   */
  private CloudKitError isDownloadSliceRspSuccess(CloudRequestUtil<ResponseBody> rsp) {
    if (!isDownloadSliceRspSuccess(rsp.code())) {
      CloudKitError cloudKitError = CloudKitError.createByFormat(
          CloudKitError.DOWNLOAD_BIG_FILE_SLICE_RSP_FAIL,
          String.valueOf(rsp.code()), rsp.message());
      cloudKitError.setSubServerErrorCode(rsp.code());
      return cloudKitError;
    }

    if (null == rsp.body()) {
      return CloudKitError.DOWNLOAD_BIG_FILE_SLICE_RSP_BODY_NULL;
    }

    return CloudKitError.NO_ERROR;
  }

  @Override
  public CloudSliceFileResult call() {
    String range = getRange();
    // At most three attempts. After each ReadNetIOException the thread sleeps 3 s, then 6 s, then
    // 9 s, and the third failure leaves retryCount at 3 and ends the loop.
    while (retryCount < 3) {
      // Checked before every attempt, so a stop or another slice's failure during the back-off
      // ends the retries.
      CloudKitError preCall = isAllowCall();
      if (!preCall.isSuccess()) {
        return setDownloadSliceResult(preCall, range);
      }

      CalraDexLogger.i(TAG,
          "download slice file call start size: " + calraDexFile.getFileSize()
              + getLogMsg(range) + "retryCount:" + retryCount);
      try {
        return downloadAndSaveSlice(range);
      } catch (Exception exception) {
        if (exception instanceof ReadNetIOException
            && retryCount < 3) {
          Logger2.e(TAG,
              "download slice file downloadSlices fail exception network error :"
                  + exception.getMessage() + "retryCount:" + retryCount);
          try {
            // back off longer with each retry
            Thread.sleep(++retryCount * 3000L);
          } catch (InterruptedException interruptedException) {
            Logger2.e(TAG,
                "intercept retry interruptedException maxRetryCount:"
                    + retryCount + " " + interruptedException.getMessage());
            // An interrupted back-off ends the task with the error mapped from the original
            // exception, not the interruption.
            return setDownloadSliceResult(doExceptionError(exception),
                range);
          }
        } else {
          // Only ReadNetIOException is retried; any other exception ends the slice at once.
          return setDownloadSliceResult(doExceptionError(exception),
              range);
        }
      } finally {
        // Runs after each attempt, including the retried ones, before the next call is created.
        releaseCall();
      }
    }
    // Reached only when all three attempts failed with ReadNetIOException; the text in the range
    // parameter ends up in the log.
    return setDownloadSliceResult(
        CloudKitError.DOWNLOAD_BIG_FILE_SAVE_SLICE_NETWORK_ERROR,
        "after retry 3 times still fail " + range);
  }

  private CloudSliceFileResult downloadAndSaveSlice(String range) throws IOException {
    Map<String, String> headers = getHeaders(calraDexFile);
    // getHeaders must return a mutable map, because the Range header is added to it here.
    headers.put("Range", range);
    downloadSliceCall = createDownloadSliceCall(calraDexFile, headers);
    CloudRequestUtil<ResponseBody> sliceRsp = downloadSliceCall.execute();

    // A stop during the request is reported as a slice stop even if the response arrived.
    if (checkStop()) {
      return setDownloadSliceResult(CloudKitError.createFormatErrorByStopType(
          CloudKitError.DOWNLOAD_BIG_FILE_STOP_SLICE,
          transferContext.getStopType(), transferContext.getLimitErrorCode(),
          "download slice after rsp stop "), range);
    }

    CloudKitError rspError = isDownloadSliceRspSuccess(sliceRsp);
    if (!rspError.isSuccess()) {
      return setDownloadSliceResult(rspError, range);
    }

    CloudParseSliceMd5Result cloudParseSliceMd5Result = parseSliceMd5(sliceRsp, calraDexFile,
        range);
    if (!cloudParseSliceMd5Result.getSliceFileResult().cloudSyncError.isSuccess()) {
      return cloudParseSliceMd5Result.getSliceFileResult();
    }
    // The slice is written into the shared cache file at lastSliceOffset, so the file's cache URI
    // must already point to a file path before any slice runs.
    String cacheUri = calraDexFile.getCacheUri();

    CloudDownloadSaveUtil.CloudDownloadSaveResult cloudDownloadSaveResult = CloudDownloadSaveUtil
        .writeSlice(new File(Uri.parse(cacheUri).getPath()),
            cloudSliceFile.getLastSliceOffset(),
            cloudParseSliceMd5Result.isNeedCheckSliceMd5(),
            cloudParseSliceMd5Result.getRangeMd5(),
            sliceRsp.body().byteStream(), sliceRsp.body().contentLength(),
            (offset, total) -> cloudSliceFileListener
                .onProgress(calraDexFile, cloudSliceFile, offset, total));
    // A stop during the write is reported as a stop, ahead of any save or MD5 error.
    if (checkStop()) {
      return setDownloadSliceResult(CloudKitError.createFormatErrorByStopType(
          CloudKitError.DOWNLOAD_BIG_FILE_STOP_SLICE,
          transferContext.getStopType(), transferContext.getLimitErrorCode(),
          "download slice file after save stop"), range);
    }

    CloudKitError doDownloadStreamSuccess = doDownloadStreamSuccess(cloudDownloadSaveResult,
        range);
    return setDownloadSliceResult(doDownloadStreamSuccess, range);
  }

  /**
   * An MD5 mismatch gets its own error with the range appended; any other save failure uses the
   * save error, with a null message replaced by "".
   */
  private CloudKitError doDownloadStreamSuccess(
      CloudDownloadSaveUtil.CloudDownloadSaveResult cloudDownloadSaveResult, String range) {
    if (!cloudDownloadSaveResult.isSuccess) {
      if (cloudDownloadSaveResult.isMd5NotMatchError) {
        return CloudKitError
            .createByFormat(
                CloudKitError.DOWNLOAD_BIG_FILE_SLICE_MD5_FAIL,
                cloudDownloadSaveResult.errorMsg + " " + range);
      }

      return CloudKitError
          .createByFormat(CloudKitError.DOWNLOAD_BIG_FILE_SAVE_SLICE_FAIL,
              cloudDownloadSaveResult.errorMsg == null ? "" : cloudDownloadSaveResult.errorMsg);
    }

    return CloudKitError.NO_ERROR;
  }

  /**
   * A stop takes priority, since cancelling the call from onStop usually surfaces as an exception.
   * Unlike the whole-file task, the exception itself is classified here, not its cause.
   */
  private CloudKitError doExceptionError(Exception e1) {
    if (checkStop()) {
      return CloudKitError.createFormatErrorByStopType(
          CloudKitError.DOWNLOAD_BIG_FILE_STOP_SLICE,
          transferContext.getStopType(), transferContext.getLimitErrorCode(),
          "download run stop request ");
    }
    Logger2.e(TAG,
        "download slice file downloadSlices fail exception :" + e1.getMessage());
    int errorType = CloudNetworkException.doException(e1);
    if (errorType == CloudHttpProxy.CloudProxyRspError.NETWORK_ERROR.getError()) {
      return CloudKitError.createByFormat(
          CloudKitError.DOWNLOAD_BIG_FILE_SAVE_SLICE_NETWORK_ERROR,
          e1.getMessage());
    }
    return CloudKitError.createByFormat(
        CloudKitError.DOWNLOAD_BIG_FILE_SAVE_SLICE_EXCEPTION,
        e1.getMessage() == null ? "" : e1.getMessage());
  }


  private synchronized void releaseCall() {
    downloadSliceCall = null;
  }

  /**
   * Synchronized with releaseCall, so the null check and the cancel see the same call reference.
   */
  @Override
  public synchronized void onStop(int stopType, int limitErrorCode) {
    if (null != downloadSliceCall) {
      CalraDexLogger.i(TAG,
          "onStop download slice stopType:" + stopType + " limitErrorCode:"
              + limitErrorCode + " " + getLogMsg(getRange()));
      downloadSliceCall.cancel();
    }
  }

}
