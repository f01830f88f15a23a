/*
 * Collects user action records in memory and appends them in batches to a CSV trace file under
 * internal storage, rotating the file once it passes 1 MiB. Callers go through traceAction or
 * traceAtThisMoment, and both post work to one HandlerThread. The buffer, the counter, the cached
 * version string and the file are therefore touched only on that thread, and writeLayoutsToFile
 * refuses to run anywhere else. Each write rotates old copies first, then appends a version line
 * and drains the buffer, which resets the batch counter. While FeatureCompat.isFlagCEnabled() is
 * true nothing is traced, and deleteTraceFileIfExpRom removes existing copies.
 */
package com.velvatra.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.velvatra.common.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.compat2.FeatureCompat;
import app.compat2.StoragePathCompat;

public class FileTraceUtil{

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile FileTraceUtil sInstance = null;
    /**
     * Cached on the worker thread and looked up again on each action for as long as it is still
     * empty.
     */
    private String mVerStr = "";
    /**
     * Counts actions buffered since the last drain; reaching 100 triggers a write, and
     * drainActionTrace sets it back to 0.
     */
    private int mActionCircleCount = 0;

    private Context mContext;
    private HandlerThread mFileTraceThread;
    /**
     * Stays null if no looper was obtained, and then the trace entry points return without doing
     * anything.
     */
    private Handler mFileTraceHandler;
    //保存打印文件的行为记录
    private StringBuilder mActionTrace;

    /**
     * One shared formatter, used only inside runnables that run on the worker thread.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    private FileTraceUtil(Context context) {
        mContext = context;
        mFileTraceThread = new HandlerThread("file-trace");
        // The thread must be started before getLooper, which blocks until the thread's looper
        // exists.
        mFileTraceThread.start();

        Looper fileTraceLooper = mFileTraceThread.getLooper();
        if (fileTraceLooper != null) {
            mFileTraceHandler = new Handler(fileTraceLooper);
        }
    }

    public static FileTraceUtil getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the first from each building one.
        if (sInstance == null) {
            synchronized (FileTraceUtil.class) {
                if (sInstance == null) {
                    sInstance = new FileTraceUtil(MyApplication.getAppContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Get app version with app version and git commit id and build date.
     *
     * @return app version string.
     */
    public static String getAppVersion(Context context, boolean isDate, boolean isCommit) {
        // Builds versionName plus optional metadata suffixes, and reads the commit only when both
        // isDate and isCommit are true. Example: versionName "1.0", versionCommit "a1" and
        // versionDate "d" give "1.0_a1_d". A commit that already contains "_", such as "x_a1", is
        // appended without a separator, giving "1.0x_a1_d".
        String VERSION_KEY = "versionCommit";

        // Returns "" without querying the package manager while the flag is on.
        if (FeatureCompat.isFlagCEnabled()){
            Logger2.debug("FileTraceUtil", "getVersion: is ExpRom not trace");
            return "";
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // A missing versionName falls through to "", the same result as a failed package
            // lookup.
            if (info != null && info.versionName != null) {
                StringBuilder sb = new StringBuilder(info.versionName);
                if (info.applicationInfo != null && info.applicationInfo.metaData != null) {
                    if (isDate) {
                        if (isCommit) {
                            Object commitObj = info.applicationInfo.metaData
                                    .get(VERSION_KEY);
                            if (commitObj != null) {
                                String commitStr = commitObj.toString();
                                String commitPrefStr = "";
                                commitPrefStr += commitStr;
                                sb.append(TextUtils.isEmpty(commitPrefStr) ||
                                        commitPrefStr.contains("_")
                                        ? commitPrefStr
                                        : "_" + commitPrefStr);
                            }
                        }

                        Object buildDateObj = info.applicationInfo.metaData
                                .get("versionDate");
                        if (buildDateObj != null) {
                            String strDate = buildDateObj.toString();
                            sb.append("_");
                            sb.append(strDate);
                        }
                    }
                }
                return sb.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    public void deleteFileManagerTrace() {
        // Removes only the base file; the rotated copies are handled by
        // deleteTraceFileIfNecessary.
        String folderName = "ColorOS" + File.separator + "FileManager";
        String strFilePath = StoragePathCompat.getInternalStoragePath(mContext) + File.separator + folderName;
        File destDir = new File(strFilePath);
        File traceFile = new File(destDir, "trace_FileManager.csv");
        if (traceFile.exists()) {
            Exception e;
            try {
                if (!traceFile.delete()) {
                    Logger2.warn("FileTraceUtil", "deleteFileManagerTrace. Delete trace file");
                }
            } catch (Exception e2) {
                e = e2;
                Logger2.error("FileTraceUtil", "deleteFileManagerTrace has exception! :"+e.getMessage());
            }
        } else {
            Logger2.error("FileTraceUtil", "deleteFileManagerTrace. The trace file is not exist. The file is " + traceFile);
        }
    }

    /**
     * Does nothing unless the flag is on. Then it deletes the base file and both rotated copies,
     * and the follow-up deleteFileManagerTrace logs the base file as missing when the first step
     * already removed it.
     */
    public void deleteTraceFileIfExpRom(){
        if (!FeatureCompat.isFlagCEnabled()){
            return;
        }
        Logger2.debug("FileTraceUtil", "deleteTraceFileIfExpRom: start delete trace file");
        deleteTraceFileIfNecessary(true);
        deleteFileManagerTrace();
    }

    /**
     * Rotates the copies in ColorOS/FileManager, keeping at most base, base1 and base2. Counting down
     * frees each target name before renaming into it: 2 is deleted, 1 becomes 2, and 0 becomes 1.
     * With forceDelete, all three are deleted instead.
     */
    private void deleteTraceFileIfNecessary(boolean forceDelete){
        if (mContext == null){
            Logger2.error("FileTraceUtil", "deleteTraceFileIfNecessary. The mContext is null!");
            return;
        }
        String folderName = "ColorOS" + File.separator + "FileManager";
        String strFilePath = StoragePathCompat.getInternalStoragePath(mContext) + File.separator + folderName;
        File destDir = new File(strFilePath);
        String fileName = "trace_FileManager.csv";
        File traceFile = new File(destDir, fileName);
        // length() is 0 for a missing file, so an absent trace never triggers rotation.
        long fileSize = traceFile.length();
        // 如果文件大小小于1M
        if (!forceDelete && fileSize < 1024 * 1024) {
            return;
        }
        // 删除最久的,然后重命名其他的log文件。最多存三个文件
        // count = 2, count = 1, count = 0
        for (int count = 2; count >= 0; count--) {
            File file;
            if (count == 0)
                file = new File(destDir, fileName);
            else
                file = new File(destDir, fileName + count);
            if (file.exists()) {
                // With forceDelete every existing copy is deleted; otherwise only the oldest,
                // index 2, is deleted.
                if (forceDelete || count == 2) {
                    try {
                        if(!file.delete()){
                            Logger2.warn("FileTraceUtil", "deleteTraceFileIfNecessary. Delete file trace trace file fail! The file is "+file);
                        }
                    } catch (Exception e) {
                        Logger2.error("FileTraceUtil", "deleteTraceFileIfNecessary.  has exception ："+e.getMessage());
                    }
                }
                else {
                    File newFile = new File(destDir, fileName + (count + 1));
                    if(!file.renameTo(newFile)){
                        Logger2.warn("FileTraceUtil", "deleteTraceFileIfNecessary. Rename file trace file fail! The file is "+file);
                    }
                }
            }
            else {
                Logger2.debug("FileTraceUtil", "deleteTraceFileIfNecessary. The file tracee trace file is not exist. The file is "+file);
            }
        }
    }

    /**
     * Returns the buffer's text and drops the buffer, so the next action starts a new
     * StringBuilder and a fresh count. A null buffer yields "" and leaves the counter unchanged.
     */
    private String drainActionTrace() {
        if (mActionTrace == null) {
            Logger2.error("FileTraceUtil", "getActionTraceString. The mActionTrace is null!");
            return "";
        }
        String actionTraceStr = mActionTrace.toString();
        mActionTrace = null;
        mActionCircleCount = 0;
        return actionTraceStr;
    }

    private boolean isWorkThread() {
        // Compares against the HandlerThread object itself, so only code posted to
        // mFileTraceHandler passes.
        return Thread.currentThread().equals(mFileTraceThread);
    }

    public void traceAction(final String action, final int type, final String desc) {
        if (FeatureCompat.isFlagCEnabled()){
            Logger2.debug("FileTraceUtil", "traceAction: is ExpRom not trace");
            return;
        }
        Logger2.debug("FileTraceUtil", "traceAction action = " + action + ",sceneType = " + type + ",desId = " + desc);
        if (mContext == null || mFileTraceHandler == null) {
            return;
        }
        // Null arguments become empty fields, so every record keeps its four "|"-separated
        // columns.
        final String action1 = action == null ? "":action;
        final String desc1 = desc == null?"":desc;
        mFileTraceHandler.post(new Runnable() {
            @Override
            public void run() {

                if (mActionTrace == null) {
                    mActionTrace = new StringBuilder();
                }

                // The package-manager lookup runs here on the worker thread, not on the caller's
                // thread.
                if (TextUtils.isEmpty(mVerStr)) {
                    mVerStr = getAppVersion(mContext, true, true);
                }
                mActionCircleCount++;

                StringBuilder actionTrace = mActionTrace;

                // Each record is one line, for example "MM-dd HH:mm:ss.SSS|open|docs|2" with the
                // timestamp filled in.
                actionTrace.append(sDateFormat.format(new Date()) +
                        "|" + action1 +
                        "|" + desc1 +
                        "|" + type + '\n');

                // write out every 100 collected actions
                if (mActionCircleCount >= 100) {
                    // Because drainActionTrace resets the counter, the next write is due after
                    // another 100 actions.
                    writeLayoutsToFile();
                }
            }
        });
    }

    /**
     * Forces a write of whatever is buffered. The write is queued behind any actions already
     * posted, so those are included.
     */
    public void traceAtThisMoment() {
        if (FeatureCompat.isFlagCEnabled()){
            Logger2.debug("FileTraceUtil", "traceAtThisMoment: is ExpRom not trace");
            return;
        }
        Logger2.debug("FileTraceUtil", "traceLayoutAtThisMoment");
        if (mFileTraceHandler == null) {
            return;
        }
        mFileTraceHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped when nothing has been buffered since the last drain, so no version line
                // is written without records.
                if (mActionTrace != null) {
                    writeLayoutsToFile();
                }
            }
        });
    }

    /**
     * Appends the version line and the collected action trace to the trace file.
     */
    private void writeLayoutsToFile() {
        if (mContext == null){
            Logger2.error("FileTraceUtil", "writeLayoutsToFile. The mContext is null!");
            return;
        }

        // Only posted runnables pass this check; a direct call from another thread would touch the
        // buffer alongside the worker.
        if (!isWorkThread()) {
            Logger2.warn("FileTraceUtil", "writeLayoutsToFile. The thread is not work thread!");
            return;
        }

        FileOutputStream outputStream;
        OutputStreamWriter writer = null;
        try {
            // Rotation runs before the file is opened, so the size check sees the file as it was
            // before this batch.
            deleteTraceFileIfNecessary(false);

            String folderName = "ColorOS" + File.separator + "FileManager";
            String strFilePath = StoragePathCompat.getInternalStoragePath(mContext) + File.separator + folderName;
            File destDir = new File(strFilePath);
            String fileName = "trace_FileManager.csv";

            File traceFile = new File(destDir, fileName);
            // A failed mkdirs is only logged. The open below then throws before drainActionTrace
            // runs, so the buffer is kept for the next attempt.
            if (!destDir.exists() && !destDir.mkdirs()) {
                Logger2.warn("FileTraceUtil", "writeLayoutsToFile. Create trace folder fail! The folder is " + destDir);
            }

            // Append mode: each batch adds a "VERSION:" line and its records after the earlier
            // batches.
            outputStream = new FileOutputStream(traceFile, true);
            writer = new OutputStreamWriter(outputStream, "UTF-8");
            writer.write("VERSION:" + mVerStr + '\n');
            // The buffer and counter are reset as this argument is evaluated, before the text is
            // written, so a failure in write or flush drops that batch.
            writer.write(drainActionTrace());
            writer.flush();
        } catch (IOException e) {
            Logger2.error("FileTraceUtil", "writeLayoutsToFile. e is " + e.getMessage());
        } catch (Exception e) {
            Logger2.error("FileTraceUtil", "writeLayoutsToFile. e is " + e.getMessage());
        } finally {
            // Closing the writer also closes the outputStream beneath it.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Logger2.error("FileTraceUtil", "writeTraceToFile error !");
                }
            }
        }
    }
}
