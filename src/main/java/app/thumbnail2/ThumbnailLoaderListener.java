/*
 * Builds the icon, label and version for an app entry and passes results to two optional
 * callbacks. ApplicationInfoLoader calls createDetail on its worker thread, then showBitmap,
 * notifyDetail and clear, either on the main thread or at once on a memory-cache hit. After clear
 * every callback reference is null, so an instance serves a single request.
 */
package app.thumbnail2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.velvatra.common.imageloader.application.ApplicationInfoDetail;
import com.velvatra.common.utils.FileLogger;
import com.velvatra.common.utils.PackageUtils;

import java.io.File;

public class ThumbnailLoaderListener {
    public Context context;
    public LoadCallback loadCallback;
    public OnInfoLoadedListener detailCallback;

    public ThumbnailLoaderListener(Context context, LoadCallback callback, OnInfoLoadedListener detailLoadedListener) {
        this.context = context;
        this.loadCallback = callback;
        this.detailCallback = detailLoadedListener;
        // The package manager is fetched once here; clear drops it along with the other
        // references.
        this.packageManager = this.context.getPackageManager();
    }

    /**
     * 清理引用
     */
    public void clear() {
        // Afterwards showBitmap and notifyDetail do nothing, since both check their callback for
        // null.
        context = null;
        packageManager = null;
        loadCallback = null;
        detailCallback = null;
    }

    public PackageManager packageManager;

    /**
     * Only i equal to 64 builds a detail; any other value returns null. Label and version start as
     * empty strings and stay so when no source supplies them.
     */
    public ApplicationInfoDetail createDetail(String str, int i) {
        PackageUtils.ApkIcon apkIconResult = null;
        String str2 = "";
        ApplicationInfoDetail applicationInfoDetail = null;
        String str3 = str2;
        if (64 == i) {
            ApplicationInfoDetail applicationInfoDetail2 = new ApplicationInfoDetail();
            // A path containing a separator is read as an APK file; anything else is taken as an
            // installed package name.
            if (str.contains(File.separator)) {
                try {
                    apkIconResult = PackageUtils.loadApkIcon(this.context, str);
                } catch (Exception e) {
                    FileLogger.errorWithTag("ApplicationThumbnailLoaderListener", "fetchImage  error " + e.getMessage());
                }
                // Icon loading failed: fall back to the label of the installed package whose name
                // PackageUtils reads from the file. This route yields no version and no icon.
                if (apkIconResult == null) {
                    try {
                        PackageInfo packageInfo = this.packageManager.getPackageInfo(PackageUtils.getPackageName(this.context, str), 0);
                        str2 = (String) packageInfo.applicationInfo.loadLabel(this.packageManager);
                    } catch (Exception e2) {
                        FileLogger.errorWithTag("ApplicationThumbnailLoaderListener", e2.getMessage());
                    }
                } else {
                    str2 = !TextUtils.isEmpty(apkIconResult.getLabel()) ? apkIconResult.getLabel().toString() : "";
                    if (!TextUtils.isEmpty(apkIconResult.getVersion())) {
                        str3 = apkIconResult.getVersion().toString();
                    }
                }
            } else {
                try {
                    Drawable applicationIcon = this.packageManager.getApplicationIcon(str);
                    // Installed package: draw its icon onto a new 100 by 100 ARGB_8888 bitmap. A
                    // missing package is only logged, leaving mBitmap null.
                    Bitmap createBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(createBitmap);
                    applicationIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    applicationIcon.draw(canvas);
                    applicationInfoDetail2.mBitmap = createBitmap;
                } catch (Exception e22) {
                    FileLogger.errorWithTag("ApplicationThumbnailLoaderListener", e22.getMessage());
                }
            }
            // An icon read from the APK file becomes the bitmap.
            if (apkIconResult != null) {
                applicationInfoDetail2.mBitmap = apkIconResult.getIcon();
            }
            applicationInfoDetail2.mApkName = str2;
            applicationInfoDetail2.mApkVersion = str3;
            applicationInfoDetail = applicationInfoDetail2;
        }
        return applicationInfoDetail;
    }

    /**
     * 回调图片加载结果
     */
    public void showBitmap(ImageView imageView, Bitmap bitmap, String str) {
        // A recycled bitmap is reported as a failure; the memory cache recycles a bitmap when its
        // entry is replaced by a different one.
        if (loadCallback != null) {
            if (bitmap == null || bitmap.isRecycled()) {
                loadCallback.onFailed(str,"bitmap is null or isRecycled");
            } else {
                loadCallback.onIconLoaded(str, bitmap);
            }
        }
    }

    /**
     * Reports a new detail that holds only path, name and version, with no bitmap.
     */
    public void notifyDetail(String str, String str2, String str3) {
        if (detailCallback != null) {
            ApplicationInfoDetail applicationInfoDetail = new ApplicationInfoDetail();
            applicationInfoDetail.mPath = str3;
            applicationInfoDetail.mApkName = str;
            applicationInfoDetail.mApkVersion = str2;
            detailCallback.onInfoLoaded(applicationInfoDetail);
        }
    }
}
