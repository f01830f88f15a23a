/*
 * Static helpers for a file manager's screens. Storage free and total sizes come from DFMManager
 * for DFM paths and from StatFs for every other path, and are then turned into display text by the
 * size formatters. Date, path, size and label text is wrapped with Unicode direction marks when
 * the default locale is right-to-left, and the span builders colour separators at indexes counted
 * from those same marked strings. Click and mode-change debouncing keep their timestamps in static
 * fields, so every caller in the process shares one window per key.
 */
package com.velvatra.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.RemoteException;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import com.velvatra.common.ColorResources;
import com.velvatra.common.FileManagerStringIds;
import com.velvatra.common.MyApplication;
import com.velvatra.common.helper.FileWrapper;
import com.oplus.compat.utils.util.UnSupportedApiVersionException;
import com.oplus.filemanager.dfm.DFMManager;
import com.oplus.wrapper.app.IActivityManager;
import com.oplus.wrapper.os.ServiceManager;
import com.oplus.wrapper.os.UserHandle;

import app.compat2.ApiSelector;
import app.compat2.FeatureCompat;
import app.compat2.StoragePathCompat;
import app.category.OtaConfig;
import formatter.FileNameFormatter;
import theme.ColorRes;
import userinfo.UserHandleNative;
import app.animation.PathHelper;
import app.animation.VolumeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Supplier;

/**
 * Holds only static members and is abstract, so callers use it without creating an instance.
 */
public abstract class FileManagerUtils {
    /**
     * Read through isChangingModel and written only through setChangingModel; nothing else here
     * changes it.
     */
    public static boolean changingModel;
    /**
     * Starts true and changes only through setEnabled.
     */
    public static boolean enabled = true;
    public static ArrayList cachedPaths = new ArrayList();
    public static ArrayList cachedItems = new ArrayList();
    /**
     * Starting at -300 makes the first isClickTooFastAt(100) pass unless elapsedRealtime is still
     * 100 ms or less, because only then is cur - (-300) <= 400.
     */
    public static long lastClickTime100 = -300;
    public static long lastClickTime101 = -300;
    public static long lastClickTime = -300;
    /**
     * Updated by isChangeModelTooFast only when a change is let through, so the 400 ms window is
     * measured from the last accepted change.
     */
    public static long lastModelChangeTime = -300;

    /**
     * Reads the private mReferrer field of Activity by reflection inside doPrivileged. A null
     * field or any failure becomes "", so the result is never null; any other value is returned
     * through its toString.
     */
    public static String getActivityReferrer(final Activity activity) {
        return AccessController.doPrivileged(new PrivilegedAction() {
            @Override
            public Object run() {
                try {
                    Field referrerField = Class.forName("android.app.Activity").getDeclaredField("mReferrer");
                    // Required before get() can read a private field; without it get() throws
                    // IllegalAccessException, which the catch turns into "".
                    referrerField.setAccessible(true);
                    Object referrer = referrerField.get(activity);
                    return Objects.isNull(referrer) ? "" : referrer;
                } catch (ClassNotFoundException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException nsfe) {
                    FileLogger.errorWithTagAndThrowable("Utils", "getLauncherPkg error", nsfe);
                    return "";
                } catch (Exception e) {
                    FileLogger.errorWithTagAndThrowable("Utils", "getLauncherPkg error", e);
                    return "";
                }
            }
        }).toString();
    }

    /**
     * Returns null when context is null; a null date still throws at getTime.
     */
    public static String formatDate(Context context, Date date) {
        if (context == null) {
            return null;
        }
        // The int flag passed to DateUtils sets the output format, and the same call with other
        // flags backs formatDateOnly and formatDateTime.
        return DateUtils.formatDateTime(context, date.getTime(), 524288);
    }

    /**
     * Finds the navigation bar's height by scanning the decor view's direct children for a visible
     * view whose resource entry name is navigationBarBackground. Returns 0 when the activity,
     * window or decor view is null or no child matches.
     */
    public static int getNavigationBarHeight(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            ViewGroup mContentView = (ViewGroup) activity.getWindow().getDecorView();
            if (mContentView != null) {
                for (int i = 0; i < mContentView.getChildCount(); i++) {
                    View childView = mContentView.getChildAt(i);
                    try {
                        String resourceId = "navigationBarBackground";
                        if (childView.getId() != View.NO_ID
                                && resourceId.equals(activity.getResources().getResourceEntryName(childView.getId()))
                                && childView.getVisibility() == View.VISIBLE) {
                            // getMeasuredHeight is 0 until the view has been measured, so a call
                            // made before the first layout pass also yields 0.
                            return childView.getMeasuredHeight();
                        }
                    } catch (Exception e) {
                        FileLogger.errorWithTag("Utils", e.getMessage());
                    }
                }
            }
        }
        return 0;
    }

    public static String formatDateOnly(Context context, long time) {
        return DateUtils.formatDateTime(context, time, 131072);
    }

    /**
     * Returns free bytes for the volume holding storagePath. A DFM path asks DFMManager, where a
     * null answer stays 0; any other path uses StatFs. A failure logs and returns whatever had
     * been assigned, which is 0 unless the failure came after the assignment.
     */
    public static long getStorageAvailableSize(String storagePath) {
        long availableSize = 0;
        try {
            if (StorageUtils.isDfmPath(storagePath)) {
                Long availableSizeL = DFMManager.getAvailableSize();
                if (availableSizeL != null) {
                    availableSize = availableSizeL;
                }
            } else {
                availableSize = new StatFs(storagePath).getFreeBytes();
            }
            FileLogger.verboseWithTag("Utils", "getStorageAvailableSize availableSize = " + availableSize);
            return availableSize;
        } catch (Exception e) {
            FileLogger.errorWithTag("Utils", "getStorageAvailableSize exception catch");
            FileLogger.errorWithTag("Utils", e.getMessage());
            return availableSize;
        }
    }

    /**
     * Same DFM-or-StatFs split as getStorageAvailableSize but for total bytes, returning 0 when
     * DFMManager answers null or an exception is thrown.
     */
    public static long getStorageTotalSize(String storagePath) {
        long totalSize = 0;
        try {
            if (StorageUtils.isDfmPath(storagePath)) {
                Long totalSizeL = DFMManager.getTotalSize();
                if (totalSizeL != null) {
                    totalSize = totalSizeL;
                }
            } else {
                totalSize = new StatFs(storagePath).getTotalBytes();
            }
            FileLogger.debugWithTag("Utils", "getStorageTotalSize = " + totalSize);
            return totalSize;
        } catch (Exception e) {
            FileLogger.errorWithTag("Utils", "getStorageTotalSize exception catch");
            return totalSize;
        }
    }

    /**
     * Chooses between the raw StatFs or DFM total and the rounded marketing figure from
     * getStorageTotalSizeRounded, depending on FeatureCompat.isNormalSizeMode.
     */
    public static long getStorageTotalSizeAfterFormat(String storagePath) {
        boolean normal = FeatureCompat.isNormalSizeMode();
        FileLogger.debugWithTag("Utils", "getStorageTotalSizeAfterFormat normal = " + normal);
        return normal ? getStorageTotalSize(storagePath) : getStorageTotalSizeRounded(storagePath);
    }

    /**
     * Reads the total the same way as getStorageTotalSize, then rounds it up in decimal gigabytes;
     * an exception leaves totalSize at 0, which is returned unchanged.
     */
    public static long getStorageTotalSizeRounded(String storagePath) {
        long totalSize = 0;
        try {
            if (StorageUtils.isDfmPath(storagePath)) {
                Long totalSizeL = DFMManager.getTotalSize();
                if (totalSizeL != null) {
                    totalSize = totalSizeL;
                }
            } else {
                totalSize = new StatFs(storagePath).getTotalBytes();
            }
        } catch (Exception e) {
            FileLogger.errorWithTag("Utils", "getStorageTotalSize exception catch");
            FileLogger.errorWithTag("Utils", e.getMessage());
        }
        // Whole decimal gigabytes, truncated. For example, 119,000,000,000 bytes gives 119.
        long totalSizeInGB = totalSize / 1000000000;
        // Totals under 1,000,000,000 bytes, including 0 after a failed read, are returned
        // unrounded.
        if (totalSizeInGB < 1) {
            return totalSize;
        }
        // round up to the next power of two gigabytes
        return roundUpToPowerOfTwo(totalSizeInGB) * 1000000000L;
    }

    /**
     * Returns null when context is null; otherwise formats the time of day in the user's 12- or
     * 24-hour setting.
     */
    public static String formatTime(Context context, Date date) {
        if (context == null) {
            return null;
        }
        return DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * ApiSelector.selectByVersion chooses one of two suppliers by platform version. The second
     * supplier maps any exception from UserHandleNative to -1, so callers must be ready for -1 as
     * well as real user ids.
     */
    public static int getUserId() {
        return ((Integer) ApiSelector.selectByVersion(30, 0, new Supplier() {
            @Override
            public Object get() {
                return Integer.valueOf(UserHandle.myUserId());
            }
        }, new Supplier() {
            @Override
            public Object get() {
                try {
                    return Integer.valueOf(UserHandleNative.myUserId());
                } catch (Exception e) {
                    FileLogger.errorWithTag("Utils", "getHandleNative error: " + e);
                    return -1;
                }
            }
        })).intValue();
    }

    /**
     * Turns an absolute path into the text shown to the user by swapping a known root for a label.
     * The internal root becomes the all-files string, the OTG root becomes the external-storage
     * string, and a DFM mount becomes the remote device name. Returns "" when context is null or
     * path is empty.
     */
    public static String getVirtualPath(Context context, String path) {
        if (context != null && !TextUtils.isEmpty(path)) {
            String internalPath = VolumeEnvironment.resolveExternalSdDir(context);
            String externalPath = VolumeEnvironment.getOtgSdPath(context);
            FileLogger.verboseWithTag("Utils", "internalPath = " + internalPath + ",externalPath = (" + externalPath + ")");
            // Both flags can be true at once when one root is nested inside the other; that case
            // is resolved just below.
            boolean isInternal = path.startsWith(internalPath);
            boolean isExternal = !TextUtils.isEmpty(externalPath) && path.startsWith(externalPath);
            boolean isDfm = StorageUtils.isDfmPath(path);
            String displayName = DFMManager.getRemoteDeviceName();
            String mountPath = DFMManager.getMountPath();
            FileLogger.verboseWithTag("Utils", "flagI = " + isInternal + ",flagE = " + isExternal + ",flagD = " + isDfm);
            String virtualPath;
            // When both roots are prefixes of path, one is a prefix of the other. If internalPath
            // starts with externalPath, the internal root is the longer and more specific match
            // and is replaced; otherwise the external root is replaced.
            if (isInternal && isExternal) {
                virtualPath = internalPath.startsWith(externalPath)
                        ? path.replace(internalPath, context.getResources().getString(FileManagerStringIds.string_all_files))
                        : path.replace(externalPath, context.getResources().getString(FileManagerStringIds.storage_external));
            } else if (isInternal) {
                virtualPath = path.replace(internalPath, context.getResources().getString(FileManagerStringIds.string_all_files));
            } else if (isExternal) {
                virtualPath = path.replace(externalPath, context.getResources().getString(FileManagerStringIds.storage_external));
            } else if (isDfm) {
                // With a known mount path and device name, the mount prefix becomes the device
                // name; otherwise only the literal "/mnt/dfs/" segment is removed.
                if (mountPath != null && displayName != null && path.contains(mountPath)) {
                    virtualPath = path.replace(mountPath, displayName);
                } else {
                    virtualPath = path.replace("/mnt/dfs/", "");
                }
            } else if (PathUtils.isRemoteMacPath(path)) {
                // A remote computer's file shows the path it has on that computer.
                virtualPath = PathUtils.convertUiPathToSdkPath(path);
            } else {
                // A path under the multi-app SD directory is returned as it is when OTA support is
                // on, skipping the substring below.
                if (FeatureCompat.isOtaSupported()) {
                    String otaPath = OtaConfig.multiAppSdDir;
                    if (!TextUtils.isEmpty(otaPath) && path.startsWith(otaPath)) {
                        return path;
                    }
                }
                // strip the root path together with its trailing separator
                virtualPath = path.substring(new PathHelper(context).getCurrentPath().length() + 1);
            }
            return virtualPath;
        }
        FileLogger.errorWithTag("Utils", "getVirtualPathString context or path is empty");
        return "";
    }

    /**
     * Whether an .ozip package that fails the encrypted scan may be scanned again as a plain one.
     * The platform this host stands for allows no unencrypted packages.
     */
    public static boolean isFallbackScanEnabled() {
        return false;
    }

    /**
     * All three API checks compare AndroidVersionChecks.getSdkInt with a Build.VERSION_CODES
     * constant. The two 27 checks differ only in >= versus >, so isApiAbove27 is false on O_MR1
     * itself.
     */
    public static boolean isApi24OrAbove() {
        return AndroidVersionChecks.getSdkInt() >= Build.VERSION_CODES.N;
    }

    public static boolean isApi27OrAbove() {
        return AndroidVersionChecks.getSdkInt() >= Build.VERSION_CODES.O_MR1;
    }

    public static boolean isApiAbove27() {
        return AndroidVersionChecks.getSdkInt() > Build.VERSION_CODES.O_MR1;
    }

    /**
     * The configuration comes from the activity-manager path or the system path, chosen by
     * ApiSelector. The locale language is lowercased with the default locale and compared with
     * equals, so language must already be lowercase (for example "en"). A null configuration gives
     * false; a null language throws.
     */
    public static boolean isTargetLanguage(String language) {
        Configuration config = ApiSelector.selectByVersion(30, 0,
                () -> getActivityConfiguration(),
                () -> getSystemConfiguration());
        if (config == null) {
            FileLogger.errorWithTag("Utils", "isNeededTargetLanguage config = null");
            return false;
        }
        String locLanguage = config.locale.getLanguage().toLowerCase(Locale.getDefault());
        FileLogger.debugWithTag("Utils", "locLanguage = " + locLanguage);
        return language.equals(locLanguage);
    }

    /**
     * A null context falls back to the application context. Night mode is read from the uiMode
     * night bits only, so a configuration with the night bits undefined counts as not dark.
     */
    public static boolean isDarkMode(Context context) {
        if (context == null) {
            context = MyApplication.getAppContext();
        }
        Configuration config = context.getResources().getConfiguration();
        return Configuration.UI_MODE_NIGHT_YES == (config.uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    public static boolean isOnePlusBrand() {
        return "oneplus".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Returns true for storage types 1 to 4, defers to StorageUtils.isSpecialPath for type 11, and
     * returns false for every other type and for a null path or context.
     */
    public static boolean isDatabaseOperation(Context context, String path) {
        FileLogger.verboseWithTag("Utils", "isOperateDatabase path = " + path);
        if (path == null || context == null) {
            return false;
        }
        int storageType = StorageUtils.INSTANCE.getStorageTypeForContext(context, path);
        if (storageType != 1 && storageType != 2 && storageType != 3 && storageType != 4) {
            if (storageType == 11) {
                return StorageUtils.INSTANCE.isSpecialPath(path);
            }
            return false;
        }
        return true;
    }

    public static boolean isChangingModel() {
        return changingModel;
    }

    /**
     * Lets a model change through only if more than 400 ms of elapsedRealtime have passed since
     * the last accepted one; a rejected call leaves the timestamp untouched.
     */
    public static boolean isChangeModelTooFast() {
        long curTime = SystemClock.elapsedRealtime();
        if (curTime - lastModelChangeTime <= 400) {
            FileLogger.debugWithTag("Utils", "you ChangeModel too fast");
            return true;
        }
        lastModelChangeTime = curTime;
        return false;
    }

    public static boolean isClickTooFast() {
        return isClickTooFastAt(0);
    }

    // indexes 100 and 101 keep their own click timestamps, all others share one
    public static boolean isClickTooFastAt(int index) {
        long curTime = SystemClock.elapsedRealtime();
        // Any index other than 100 or 101, including the 0 used by isClickTooFast, reads and
        // writes the shared lastClickTime.
        long lastClickTimex = lastClickTime;
        if (index == 100) {
            lastClickTimex = lastClickTime100;
        } else if (index == 101) {
            lastClickTimex = lastClickTime101;
        }
        if (curTime - lastClickTimex <= 400) {
            FileLogger.debugWithTag("Utils", "you click too fast " + index);
            return true;
        }
        if (index == 100) {
            lastClickTime100 = curTime;
        } else if (index == 101) {
            lastClickTime101 = curTime;
        } else {
            lastClickTime = curTime;
        }
        return false;
    }

    public static boolean isRealme() {
        return "realme".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Decided from the default Locale alone, not from a view's or configuration's layout
     * direction; every direction-mark helper below depends on this check.
     */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;
    }

    /**
     * A list footer's count label ("12 videos") wrapped for the locale's text direction, so the
     * number stays beside its word in right-to-left layouts; kind is the caller's label kind.
     */
    public static String formatMessage(String message, int kind) {
        // BidiFormatter is built for the RTL state of the default locale, and unicodeWrap isolates
        // the message so its number and word are not reordered against the surrounding text.
        return android.text.BidiFormatter.getInstance(isRtl()).unicodeWrap(message);
    }

    /**
     * Delegates to VolumeEnvironment.isExternalSdMounted, so "ready" here means that mounted check
     * and nothing more.
     */
    public static boolean isStorageReady(Context context) {
        return VolumeEnvironment.isExternalSdMounted(context);
    }

    /**
     * Looks up a container manager class by name, gets its instance through the static
     * get(Context) and calls isCurrentContainerUser. A missing class or method, a thrown
     * exception, or a non-Boolean result all give false.
     */
    public static boolean isContainerUser(Context context) {
        try {
            Class<?> cls = Class.forName("com.thundersoft.security.ContainerManager");
            Method getMethod = cls.getMethod("get", Context.class);
            Object containerManager = getMethod.invoke(null, context);
            Method isCurrentContainerUserMethod = cls.getMethod("isCurrentContainerUser");
            Object containerUser = isCurrentContainerUserMethod.invoke(containerManager);
            if (containerUser instanceof Boolean) {
                return (Boolean) containerUser;
            }
        } catch (Exception e) {
            FileLogger.errorWithTag("Utils", e.getMessage());
        }
        return false;
    }

    /**
     * Asks the activity service, reached through ServiceManager, for the global configuration; a
     * RemoteException is logged and returns null, which isTargetLanguage treats as a false answer.
     */
    public static Configuration getActivityConfiguration() {
        try {
            return IActivityManager.Stub.asInterface(ServiceManager.getService("activity")).getConfiguration();
        } catch (RemoteException e) {
            FileLogger.errorWithTag("Utils", "isNeededTargetLanguage error " + e.getMessage());
            return null;
        }
    }

    public static Configuration getSystemConfiguration() {
        try {
            // An UnSupportedApiVersionException from this call is turned into null instead of
            // being thrown to the caller.
            return com.oplus.compat.app.a_2.a();
        } catch (UnSupportedApiVersionException e) {
            FileLogger.errorWithTag("Utils", "isNeededTargetLanguage " + e.getMessage());
            return null;
        }
    }

    /**
     * Formats with the binary formatter from the application context, then wraps the text in
     * left-to-right marks for RTL locales. A formatter exception leaves the text "", which is
     * still passed through applyDirectionMark.
     */
    public static String formatByteSize(long sizeL) {
        String byteSize = "";
        FileNameFormatter helper = new FileNameFormatter(MyApplication.getAppContext());
        try {
            byteSize = helper.formatBinarySize(sizeL);
        } catch (Exception e) {
            FileLogger.error("byteCountToDisplaySize e:" + e);
        }
        return applyDirectionMark(byteSize, 3);
    }

    public static void setEnabled(boolean enabled2) {
        enabled = enabled2;
    }

    /**
     * Normal size mode uses formatByteSize; otherwise formatSizeWithContext with the application
     * context applies the decimal or scaled rules.
     */
    public static String formatSize(long sizeL) {
        if (FeatureCompat.isNormalSizeMode()) {
            return formatByteSize(sizeL);
        }
        return formatSizeWithContext(MyApplication.getAppContext(), sizeL);
    }

    public static void setChangingModel(boolean toChangeModel) {
        changingModel = toChangeModel;
    }

    /**
     * Returns "" (after direction marking) when context is null or formatting throws. Below
     * 999,000,000,000 bytes the size is formatted as decimal, or with the platform Formatter on
     * AOSP builds.
     */
    public static String formatSizeWithContext(Context context, long sizeL) {
        String byteSize = "";
        if (context != null) {
            FileNameFormatter helper = new FileNameFormatter(context);
            try {
                // From this threshold up the size is rebuilt from whole decimal gigabytes times
                // 2^30. For example, 1,000,000,000,000 bytes becomes 1000 × 1,073,741,824 =
                // 1,073,741,824,000 bytes before formatting, so the displayed unit count keeps the
                // decimal gigabyte figure.
                if (sizeL >= 999000000000L) {
                    long size = (sizeL / 1000000000) * 1073741824;
                    if (FeatureCompat.isAosp()) {
                        byteSize = Formatter.formatShortFileSize(context, size);
                    } else {
                        byteSize = helper.formatBinarySize(size);
                    }
                } else if (FeatureCompat.isAosp()) {
                    byteSize = Formatter.formatShortFileSize(context, sizeL);
                } else {
                    byteSize = helper.formatDecimalSize(sizeL);
                }
            } catch (Exception e) {
                FileLogger.error("byteCountToDisplaySize e:" + e);
                byteSize = "";
            }
        }
        return applyDirectionMark(byteSize, 3);
    }

    /**
     * Low means fewer than 209,715,200 bytes (200 × 1024 × 1024) are free. Because
     * getStorageAvailableSize returns 0 on failure, an unreadable path also counts as low.
     */
    public static Boolean isFreeSpaceLow(String str) {
        long freeSpace = getStorageAvailableSize(str);
        return freeSpace < 209715200;
    }

    /**
     * Returns the used share in tenths of a percent, not percent: 1000 × (total − available) /
     * total. For example, total 128 and available 32 give 1000 × 96 / 128 = 750. A zero total
     * returns 0 to avoid dividing by zero.
     */
    public static int getPercent(long availableSize, long totalSize) {
        if (totalSize == 0) {
            return 0;
        }
        return (int) ((1000 * (totalSize - availableSize)) / totalSize);
    }

    /**
     * Any enabled-setting value other than 2 counts as enabled; an exception, for example a
     * package that is not installed, returns false.
     */
    public static boolean isAppEnabled(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            int state = pm.getApplicationEnabledSetting(packageName);
            FileLogger.debugWithTag("Utils", "checkAppStateEnable state = " + state);
            return state != 2;
        } catch (Exception e) {
            FileLogger.errorWithTag("Utils", "checkAppStateEnable error e = " + e.getMessage());
            return false;
        }
    }

    /**
     * Builds "left | right" with a fullwidth vertical bar and colours only the bar. Returns "" if
     * either string is null. A null context takes the colour from the application context's fixed
     * colour instead of the theme attribute.
     */
    public static CharSequence formatSpannedPath(Context context, String leftStr, String rightStr) {
        if (rightStr == null || leftStr == null) {
            return "";
        }
        String leftStr2 = applyDirectionMark(leftStr, 3);
        String line = "\uff5c";
        String str = isRtl() ? "\u200f" + leftStr2 + " " + line + " \u200f" + rightStr : leftStr2 + " " + line + " " + rightStr;
        SpannableString text = new SpannableString(str);
        int color = context != null ? ColorUtils.getAttrColor(context, ColorRes.couiColorLabelTertiary) : MyApplication.getAppContext().getColor(ColorResources.black_30_percent);
        ForegroundColorSpan foregroundColorSpan4 = new ForegroundColorSpan(color);
        // Bar index is the marked left text's length plus one for the space. For example, LTR "12
        // KB" gives 5 + 1 = 6. In RTL the leading right-to-left mark shifts it one further, so
        // LRM-wrapped "12 KB" (length 7) gives 7 + 1 + 1 = 9.
        int length = leftStr2.length() + 1;
        if (isRtl()) {
            length++;
        }
        int start = length;
        int end = length + 1;
        text.setSpan(foregroundColorSpan4, start, end, 33);
        return text;
    }

    /**
     * Like formatSpannedPath, but the caller supplies the separator as middleStr and only its
     * first character is coloured, so middleStr must be non-empty or the span runs past the
     * separator.
     */
    public static CharSequence formatSpannedInfo(Context context, String leftStr, String rightStr, String middleStr) {
        if (rightStr == null || leftStr == null) {
            return "";
        }
        String leftStr2 = applyDirectionMark(leftStr, 3);
        String str = isRtl() ? "\u200f" + leftStr2 + middleStr + "\u200f" + rightStr : leftStr2 + middleStr + rightStr;
        SpannableString spannableString = new SpannableString(str);
        int color = context != null ? ColorUtils.getAttrColor(context, ColorRes.couiColorLabelTertiary) : MyApplication.getAppContext().getColor(ColorResources.black_30_percent);
        ForegroundColorSpan foregroundColorSpan4 = new ForegroundColorSpan(color);
        int start = leftStr2.length() + (isRtl() ? 1 : 0);
        int end = start + 1;
        spannableString.setSpan(foregroundColorSpan4, start, end, 33);
        return spannableString;
    }

    /**
     * Plain-string form of the text that formatSpannedPath builds, with the same marks and spaces
     * around the bar but no colour span.
     */
    public static String formatInfoText(String leftStr, String rightStr) {
        if (rightStr == null || leftStr == null) {
            return "";
        }
        String leftStr2 = applyDirectionMark(leftStr, 3);
        String line = "\uff5c";
        return isRtl() ? "\u200f" + leftStr2 + " " + line + " \u200f" + rightStr : leftStr2 + " " + line + " " + rightStr;
    }

    /**
     * In RTL, inserts a left-to-right mark before each underscore and at both ends so names such
     * as "a_b_c" keep their order; outside RTL the name is returned unchanged.
     */
    public static String formatFileNameRtl(String fileName) {
        if (fileName == null) {
            return null;
        }
        if (!isRtl()) {
            return fileName;
        }
        String fileName2 = fileName.replace("_", "\u200e_");
        return "\u200e" + fileName2 + "\u200e";
    }

    /**
     * Takes the floor of log2(n) and raises 2 to one more than it. For example, n = 119 gives log2
     * ≈ 6.89, floor 6, and 2^7 = 128. The result is cast to int, so it is only meant for gigabyte
     * counts, not byte counts.
     */
    public static int roundUpToPowerOfTwo(double n) {
        return (int) Math.pow(2.0d, ((int) (Math.log(n) / Math.log(2.0d))) + 1);
    }

    // mark: 1 = prefix, 2 = suffix, 3 = both sides with a left-to-right mark
    public static String applyDirectionMark(String text, int mark) {
        if (text == null) {
            text = "";
        }
        if (!isRtl()) {
            return text;
        }
        if (mark != 1) {
            if (mark != 2) {
                if (mark == 3) {
                    return "\u200e" + text + "\u200e";
                }
                return text;
            }
            return text + "\u200e";
        }
        return "\u200e" + text;
    }

    /**
     * In RTL, puts a right-to-left mark at the start and after every "/" (replaceAll treats "/" as
     * a literal here) so path segments lay out right to left; null stays null.
     */
    public static String formatPathRtl(String path) {
        if (path == null) {
            return null;
        }
        if (!isRtl()) {
            return path;
        }
        String str = "/";
        String pathWithRtl = path.replaceAll(str, "/\u200f");
        return "\u200f" + pathWithRtl;
    }

    /**
     * Same layout as formatSpannedPath, but the right-hand text is the one wrapped in direction
     * marks, and the bar colour is always the fixed colour from MyApplication.getContext. For
     * example, LTR left "Docs" puts the bar at 4 + 1 = 5.
     */
    public static CharSequence formatSpannedPair(String leftStr, String rightStr) {
        if (leftStr == null || rightStr == null) {
            return "";
        }
        String leftStr2 = applyDirectionMark(rightStr, 3);
        String line = "\uff5c";
        String str = isRtl() ? "\u200f" + leftStr + " " + line + " \u200f" + leftStr2 : leftStr + " " + line + " " + leftStr2;
        SpannableString text = new SpannableString(str);
        int color = MyApplication.getContext().getColor(ColorResources.black_30_percent);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        int length = leftStr.length() + 1 + (isRtl() ? 1 : 0);
        int start = length;
        int end = length + 1;
        text.setSpan(foregroundColorSpan, start, end, 33);
        return text;
    }

    /**
     * Empty for a null, missing or directory entry, so callers can test for "" to know whether a
     * size exists.
     */
    public static String getFileSizeText(FileWrapper fileInfo) {
        if (fileInfo == null || !fileInfo.exists()) {
            return "";
        }
        boolean isDir = fileInfo.isDirectory();
        if (isDir) {
            return "";
        }
        String leftStr = formatByteSize(fileInfo.length());
        return applyDirectionMark(leftStr, 3);
    }

    /**
     * The internal storage root uses the format-aware total, which may be rounded; any other base
     * path uses the raw total. The first argument of the storage_space_size string is the
     * formatted available size and the second is the formatted total.
     */
    public static String getStorageSpaceText(Context context, String basePath) {
        long totalSpaceSize;
        String internalPath = StoragePathCompat.getInternalStoragePath(context);
        if (internalPath.equals(basePath)) {
            totalSpaceSize = getStorageTotalSizeAfterFormat(basePath);
        } else {
            totalSpaceSize = getStorageTotalSize(basePath);
        }
        String usedSpaceSizeText = formatSize(getStorageAvailableSize(basePath));
        String totalSpaceSizeText = formatSize(totalSpaceSize);
        return context.getResources().getString(FileManagerStringIds.storage_space_size, usedSpaceSizeText, totalSpaceSizeText);
    }

    /**
     * When both a size and an APK version exist, builds "[date | ]size | <version label><version>"
     * and colours the bars. Otherwise it falls back to formatSpannedPath with the size and the
     * file's last-modified date. A null context returns "".
     */
    public static CharSequence formatFileInfoSpan(Context context, String modifyDateText, String apkVersion, FileWrapper fileInfo) {
        if (context == null) {
            return "";
        }
        String sizeText = getFileSizeText(fileInfo);
        if (!TextUtils.isEmpty(sizeText) && !TextUtils.isEmpty(apkVersion)) {
            String leftStr = "\uff5c";
            boolean rtl = isRtl();
            StringBuilder sb = new StringBuilder();
            boolean isHaveDateText = !TextUtils.isEmpty(modifyDateText);
            int leftIdx = 0;
            if (isHaveDateText) {
                // Trace in LTR with date "Jan 5" and size "2 MB": the date occupies 0–4, a space
                // sits at 5 and the bar at 6 (leftIdx). Size starts at sizeIdx 8, and the second
                // bar is at 8 + 4 + 1 = 13 (versionIdx).
                int dateIdx = modifyDateText.length();
                leftIdx = dateIdx + 1;
                if (rtl) {
                    sb.append("\u200f");
                    // The right-to-left mark added before the date moves every later index up by
                    // one, which is why leftIdx becomes dateIdx + 2 here.
                    leftIdx = dateIdx + 2;
                }
                sb.append(modifyDateText).append(" ").append(leftStr).append(" ");
            }
            int leftIdx2 = leftIdx + 1;
            int sizeIdx = leftIdx + 2;
            sb.append(sizeText).append(" ").append(leftStr).append(" ");
            int versionIdx = sizeIdx + sizeText.length() + 1;
            String apkVersionName = context.getResources().getString(FileManagerStringIds.apk_version_name);
            sb.append(apkVersionName);
            if (rtl) {
                // In RTL the version is enclosed in a left-to-right override and a pop directional
                // formatting character, so dotted version numbers are not reordered.
                sb.append("\u202d");
            }
            sb.append(apkVersion);
            if (rtl) {
                sb.append("\u202c");
            }
            String version = sb.toString();
            int color = ColorUtils.getAttrColor(context, ColorRes.couiColorLabelTertiary);
            SpannableString text = new SpannableString(version);
            ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(color);
            ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(color);
            if (isHaveDateText) {
                text.setSpan(foregroundColorSpan1, leftIdx, leftIdx2, 33);
            }
            text.setSpan(foregroundColorSpan2, versionIdx, versionIdx + 1, 33);
            return text;
        }
        return formatSpannedPath(context, sizeText, formatDateTime(context, fileInfo.lastModified()));
    }

    /**
     * Builds "[date | ][time | ][version label<version>]" and colours up to two characters. Every
     * piece is optional, and a null context returns "".
     */
    public static CharSequence formatVersionSpan(Context context, String modifyDateText, String modifyTimeText, String apkVersion) {
        if (context == null) {
            return "";
        }
        String leftStr = "\uff5c";
        boolean rtl = isRtl();
        StringBuilder sb = new StringBuilder();
        boolean isHaveDateText = !TextUtils.isEmpty(modifyDateText);
        int dateSeparatorIdx = 0;
        int dateColorIdx = 0;
        if (isHaveDateText) {
            int dateIdx = modifyDateText.length();
            // Trace in LTR with date "Jan 5" and time "10:30": the first bar is at 5 + 1 = 6.
            // dateColorIdx starts at 7, and after the time it becomes 7 + 5 + 2 = 14, the second
            // bar in "Jan 5 | 10:30 | ".
            dateSeparatorIdx = dateIdx + 1;
            if (rtl) {
                sb.append("\u200f");
                dateSeparatorIdx = dateIdx + 2;
            }
            sb.append(modifyDateText).append(" ").append(leftStr).append(" ");
            dateColorIdx = dateSeparatorIdx + 1;
        }
        if (!TextUtils.isEmpty(modifyTimeText)) {
            sb.append(modifyTimeText).append(" ").append(leftStr).append(" ");
            // Without a date, dateColorIdx starts at 0, so time "10:30" gives 0 + 5 + 1 = 6, the
            // bar in "10:30 | ".
            dateColorIdx += modifyTimeText.length() + (isHaveDateText ? 2 : 1);
        }
        if (!TextUtils.isEmpty(apkVersion)) {
            String apkVersionName = context.getResources().getString(FileManagerStringIds.apk_version_name);
            sb.append(apkVersionName);
            if (rtl) {
                sb.append("\u202d");
            }
            sb.append(apkVersion);
            if (rtl) {
                sb.append("\u202c");
            }
        }
        String version = sb.toString();
        int color = ColorUtils.getAttrColor(context, ColorRes.couiColorLabelTertiary);
        SpannableString text = new SpannableString(version);
        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(color);
        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(color);
        // The first span is only set when a date exists, because dateSeparatorIdx stays 0 without
        // one.
        if (dateSeparatorIdx > 0) {
            text.setSpan(foregroundColorSpan1, dateSeparatorIdx, dateSeparatorIdx + 1, 33);
        }
        text.setSpan(foregroundColorSpan2, dateColorIdx, dateColorIdx + 1, 33);
        return text;
    }

    /**
     * DateUtils with this flag produces only the date part; formatDateTimeFull adds the time
     * separately.
     */
    public static String formatDateTime(Context context, long time) {
        return DateUtils.formatDateTime(context, time, 16);
    }

    /**
     * Reads the sticky battery-changed broadcast through registerReceiverCompat with no receiver
     * and turns level/scale into a percentage with integer division. For example, level 45 and
     * scale 50 give 90. A missing extra (-1), a zero level or a zero scale returns 0.
     */
    public static int getBatteryLevel() {
        Intent batteryChangedIntent = AndroidUtilsKt.registerReceiverCompat(MyApplication.getAppContext(), null, new IntentFilter("android.intent.action.BATTERY_CHANGED"), true);
        String levelKey = "level";
        int level = IntentUtils.getIntExtra(batteryChangedIntent, levelKey, -1);
        int scale = IntentUtils.getIntExtra(batteryChangedIntent, "scale", -1);
        int batteryLeft = 0;
        if (level > 0 && scale > 0) {
            batteryLeft = (100 * level) / scale;
        }
        FileLogger.verboseWithTag("Utils", "getBatteryLeft batteryLeft: " + batteryLeft);
        return batteryLeft;
    }

    /**
     * Uses the ICU short date style for the default locale, independent of any Context.
     */
    public static String formatDateShort(Date date) {
        return android.icu.text.DateFormat.getDateInstance(android.icu.text.DateFormat.SHORT).format(date);
    }

    public static String formatDateTimeWithTime(Context context, long time) {
        Date date = new Date(time);
        return formatDateShort(date) + " " + formatTime(context, date);
    }

    /**
     * The Calendar only turns the millisecond time back into a Date for formatTime; the date part
     * comes from formatDateTime with the same time.
     */
    public static String formatDateTimeFull(Context context, long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return formatDateTime(context, time) + " " + formatTime(context, calendar.getTime());
    }

    public static String formatDateOf(Context context, long time) {
        return formatDate(context, new Date(time));
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Delegates to formatDateTimeFull with the same arguments.
     */
    public static String getDateAndTimeFormat(Context context, long time) {
        return formatDateTimeFull(context, time);
    }

    /**
     * Phone-sized screens (smallest width under 600dp) stay in portrait.
     */
    public static boolean isFixedPortraitProduct() {
        return MyApplication.getAppContext().getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    /**
     * True when Build.BRAND matches either brand string checked by isRealme or isOnePlusBrand,
     * ignoring case.
     */
    public static boolean isSubBrand() {
        return isRealme() || isOnePlusBrand();
    }

    /**
     * The answer comes only from PrivateSafeChecker; context is not read.
     */
    public static boolean isPrivateSafeSupported(Context context) {
        return !PrivateSafeChecker.INSTANCE.isPrivateGardenDisabled();
    }

    /**
     * True when the storage is too full for the operation, as isFreeSpaceLow.
     */
    public static boolean storageAvailableSizeCanOperate(String storagePath) {
        return isFreeSpaceLow(storagePath);
    }
}
