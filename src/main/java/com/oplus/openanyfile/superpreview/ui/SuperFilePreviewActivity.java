/*
 * Launches a viewer for a file handed over by an intent: onCreate starts runViewer on a new thread
 * and finishes the activity at once. resolveFileInfo decides the source and must run first, since
 * it sets fromThirdApp. A non-empty file_path extra means the caller gave the path itself;
 * otherwise the name and size come from the intent's data URI, and the file is looked up under
 * files/temp/<URI hash>/<name>. runViewer then sends an ACTION_VIEW intent carrying path, name,
 * size and source. For files from other apps that open in a FilePreviewActivity, it also records
 * the URI-to-path mapping.
 */
package com.oplus.openanyfile.superpreview.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import fileinfo.FileInfoResolver;

import openanyfile.FileIconHelper;

import java.io.File;
import java.io.IOException;

import kotlin.Pair;
import kotlin.text.StringsKt;

import record.UriRecorder;

import com.velvatra.common.utils.FileLogger;
import com.velvatra.common.utils.IntentUtils;

/**
 * description: 预览文件
 */
public final class SuperFilePreviewActivity extends Activity {

    public boolean fromThirdApp;

    static {
        new Companion();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        new Thread(() -> SuperFilePreviewActivity.this.runViewer()).start();
        finish();
        super.onCreate(savedInstanceState);
    }

    public final void runViewer() {
        Uri uri = getIntent().getData();
        Pair<String, Long> fileInfo = resolveFileInfo(getIntent());
        String path = fileInfo.getFirst();
        long size = fileInfo.getSecond();
        String filePath;
        if (fromThirdApp) {
            // 三方应用，文件路径在 files/temp 目录下
            String cachePath = getFilesDir().getAbsolutePath() + File.separator + "temp";
            // A null URI puts the file under a directory named 0; a URI whose hashCode is 12345
            // and a name of a.pdf give <filesDir>/temp/12345/a.pdf.
            String uriDir = cachePath + File.separator + (uri == null ? 0 : uri.hashCode());
            filePath = uriDir + File.separator + path;
            // The name comes from outside, so a value like ../../x could point out of the temp
            // directory; such a path is logged and nothing is launched.
            if (!isInsideDir(uriDir, filePath)) {
                FileLogger.warn("SuperFilePreviewActivity", "runViewer -> invalid file name: " + path);
                return;
            }

        } else {
            filePath = IntentUtils.getStringExtra(getIntent(), "file_path");
            if (filePath == null) {
                filePath = "";
            }
        }

        // 使用 ACTION_VIEW 的 intent 打开文件
        Intent intent = new Intent();
        intent.putExtra("file_path", filePath);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("from_third_app", fromThirdApp);
        intent.putExtra("file_name_key", path);
        intent.putExtra("file_size_key", size);

        FileIconHelper.INSTANCE.resolveViewIntent(intent, filePath, this);

        if (fromThirdApp) {
            ComponentName cn = intent.getComponent();
            String className = cn == null ? null : cn.getClassName();
            // The third argument false makes the substring match on the class name case-sensitive.
            if (className != null && StringsKt.contains(className, "FilePreviewActivity",
                    false) && uri != null
            ) {
                UriRecorder.Companion.getInstance().record(uri, filePath);
            }
        }
        startActivity(intent);
    }

    private static boolean isInsideDir(String dir, String target) {
        try {
            String base = new File(dir).getCanonicalPath();
            String child = new File(target).getCanonicalPath();
            // Both paths are canonical, so .. segments and symbolic links are resolved first;
            // appending the separator stops /temp/12 from matching /temp/123/a.pdf. An IOException
            // counts as outside.
            return child.equals(base) || child.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public final Pair<String, Long> resolveFileInfo(Intent intent) {
        // An absent or empty file_path extra marks the intent as coming from another app.
        boolean isOpenFile = !TextUtils.isEmpty(IntentUtils.getStringExtra(intent, "file_path"));
        fromThirdApp = !isOpenFile;
        if (isOpenFile) {
            String path = IntentUtils.getStringExtra(intent, "file_name_key");
            if (path == null) {
                path = "";
            }
            long size = IntentUtils.getLongExtra(intent, "file_size_key", 0L);
            return new Pair<String, Long>(path, size);
        } else {
            // 三方应用通信，须解析外部信息
            return FileInfoResolver.Companion.resolveNameAndSize(this, intent.getData());
        }
    }

    public static final class Companion {

        public Companion() {
        }
    }
}
