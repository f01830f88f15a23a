/*
 * Resolves where the device's storage volumes live and whether they are mounted. It covers
 * internal shared storage, a non-removable volume kept in externalSdDir, a removable (OTG) volume
 * kept in otgDir, and the app's private data directory. Static fields hold the shared state: a
 * lazily created StorageManager, the last resolved volume paths, the cached data directory and the
 * OTG-version flag. Path and state getters first refresh otgDir or externalSdDir, either from
 * StoragePathCompat or by scanning StorageManager volumes, and only then read them. Mount checks
 * map a path to its StorageVolume and compare its state with the Environment media constants.
 */
package app.animation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import app.category.OtaConfig;
import app.compat2.FeatureCompat;
import app.compat2.StoragePathCompat;
import app.storage.StorageVolumeHelper;

import com.velvatra.common.MyApplication;
import com.velvatra.common.utils.AndroidVersion;
import com.velvatra.common.utils.FileManagerUtils;
import com.velvatra.common.utils.KtAppUtils;
import com.velvatra.common.utils.Logger2;
import com.velvatra.common.utils.StorageUtils;
import com.oplus.compat.utils.util.UnSupportedApiVersionException;
import com.oplus.filemanager.dfm.DFMManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public abstract class VolumeEnvironment {
    private static final String TAG = "VolumeEnvironment";
    /**
     * Set only from the package's ApplicationInfo; the fallback path built in getDataDir is never
     * stored here.
     */
    public static String dataDirCache = null;

    /**
     * Meaningful only after isOtgVersion(Context) has run once, since that first call overwrites
     * it.
     */
    public static boolean isOtgVersion;
    /**
     * Stays true until the first isOtgVersion(Context) call, which then clears it so the feature
     * lookup runs once.
     */
    public static boolean needCheckOtgVersion = true;
    /**
     * Path of the last non-removable volume found by updateVolumePaths, or the value from
     * resolveExternalSdDir; getExternalSdState reads it.
     */
    public static String externalSdDir = null;
    /**
     * Overwritten on every getOtgSdPath or getOtgState call, so it reflects the latest lookup
     * rather than a fixed value.
     */
    public static String otgDir = null;
    /**
     * Created on first need by ensureStorageManager and then reused by every scan and state lookup
     * here.
     */
    public static StorageManager storageManager = null;

    /**
     * A count of 1 means no removable volume is mounted or checking, or the device is treated as
     * internal-only.
     */
    public static boolean isSingleVolume(Context context) {
        return getVolumeCount(context) < 2;
    }

    public static void setOtgVersion(boolean isOTGVersion) {
        VolumeEnvironment.isOtgVersion = isOTGVersion;
    }

    /**
     * 获取当前挂载的inner TF 卡路径和OTG 路径
     *
     * @param context
     */
    public static void updateVolumePaths(Context context) {
        // Without a StorageManager the previously stored paths are left untouched.
        if (!ensureStorageManager(context)) {
            return;
        }

        List<StorageVolume> volumes = storageManager.getStorageVolumes();
        if (volumes.isEmpty()) {
            return;
        }

        Logger2.infoWithTag(TAG, "the length of volumes[] is: " + volumes.size() + " ,expected is 1 or 2 !");

        try {
            // Removable volumes go to otgDir and all others to externalSdDir, and a later volume
            // of the same kind overwrites an earlier one. For example, [primary, USB drive] sets
            // externalSdDir to the primary path and otgDir to the USB path.
            for (int i = 0; i < volumes.size(); i++) {
                if (volumes.get(i).isRemovable()) {
                    otgDir = getVolumePath(volumes.get(i));
                } else {
                    externalSdDir = getVolumePath(volumes.get(i));
                }
            }
        } catch (UnSupportedApiVersionException e) {
            Logger2.errorWithTag(TAG, "update getPathFromStorageVolume error " + e.getMessage());
        }
        Logger2.verboseWithTag(TAG, "update sExternalSdDir " + externalSdDir);
    }

    public static boolean ensureStorageManager(Context context) {
        // A null context cannot create a manager, so this only reports whether one is already
        // cached.
        if (context == null) {
            return storageManager != null;
        }

        if (storageManager == null) {
            Logger2.debugWithTag(TAG, "checkStorageManager getStorageManager");
            storageManager = getStorageManager(context);
        }

        return storageManager != null;
    }

    public static String getDataDir(Context context) {
        try {
            if (dataDirCache == null) {
                String packageName = context.getPackageName();
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                // If no ApplicationInfo comes back, execution falls through to the fallback
                // without caching anything.
                if (appInfo != null) {
                    dataDirCache = appInfo.dataDir;
                    return dataDirCache;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.errorWithTag(TAG, e.getMessage());
        }
        if (dataDirCache != null) {
            return dataDirCache;
        }
        // fall back to the data path of the current user
        int userId = FileManagerUtils.getUserId();
        String fileSeparator = File.separator;
        return "/data/user/" + userId + fileSeparator +
                KtAppUtils.INSTANCE.buildPackageName(MyApplication.getBrand(), MyApplication.getSessionId());
    }

    public static String getDataDirPath(Context context, String... fileNames) {
        // The first name must be non-null, and later null names are skipped. For example, ("a",
        // null, "b") gives the data dir plus /a/b, while a null first name gives "".
        if (fileNames != null && fileNames.length != 0 && fileNames[0] != null) {
            StringBuilder pathBuilder = new StringBuilder(getDataDir(context));

            for (String s : fileNames) {
                if (s != null) {
                    pathBuilder.append(File.separator).append(s);
                }
            }


            Logger2.debugWithTag(TAG, "getDataDirPath pathBuilder: " + pathBuilder.toString());
            return pathBuilder.toString();
        } else {
            return "";
        }
    }

    public static boolean hasMountedVolume(Context context, boolean excludeChecking) {
        List<String> volumePaths = getStorageVolumePaths(context);
        if (volumePaths == null) {
            return false;
        }

        int size = volumePaths.size();
        if (size > 0) {
            // With excludeChecking set, only fully mounted volumes count; otherwise a volume still
            // in the checking state also counts.
            if (excludeChecking) {
                for (int i = 0; i < size; i++) {
                    final String volumePath = volumePaths.get(i);
                    if (!TextUtils.isEmpty(volumePath)
                            && isPathMounted(context, volumePath)) {
                        return true;
                    }
                }
            } else {
                for (int i = 0; i < size; i++) {
                    final String volumePath = volumePaths.get(i);
                    if (!TextUtils.isEmpty(volumePath)
                            && isPathMountedOrChecking(context, volumePath)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 获取当前挂载的OTG 路径
     *
     * @param context
     * @return
     */
    /** The internal shared storage root, e.g. /storage/emulated/0. */
    public static String getInternalSdPath(Context context) {
        return com.heytap.addon.os.UsbEnvironmentCompat.getInternalPath(context);
    }

    public static String getOtgSdPath(Context context) {
        if (context == null) {
            return null;
        }

        if (isOtgVersion(context)) {
            otgDir = StoragePathCompat.getExternalStoragePath(context);
            Logger2.debugWithTag(TAG, "getExternalSdPath isOTGVersion  sExternalSdDir");
            ensureStorageManager(context);
        } else {
            updateVolumePaths(context);
        }

        return otgDir;
    }

    /**
     * 获取当前挂载的 OTG 状态，get current OTG status
     *
     * @param app
     * @return
     */
    public static String getOtgState(Context app) {
        if (isOtgVersion(app)) {
            otgDir = StoragePathCompat.getExternalStoragePath(app);
            ensureStorageManager(app);
        } else {
            updateVolumePaths(app);
        }

        return otgDir == null ? null : getVolumeStateByPath(storageManager, otgDir);
    }

    /**
     * 获取当前挂载的 内TF 路径
     *
     * @param context
     * @return
     */
    public static String resolveExternalSdDir(Context context) {
        if (context == null) {
            return null;
        }

        externalSdDir = StoragePathCompat.getInternalStoragePath(context);
        if (TextUtils.isEmpty(externalSdDir)) {
            updateVolumePaths(context);
        }
        return externalSdDir;
    }

    /**
     * 获取当前挂载的 内TF 状态 , get current TF status
     *
     * @param app
     * @return
     */
    public static String getExternalSdState(Context app) {
        updateVolumePaths(app);
        return externalSdDir == null ? null : getVolumeStateByPath(storageManager, externalSdDir);
    }

    public static List<String> getStorageVolumePaths(Context context) {
        if (context == null) {
            return null;
        }
        return StoragePathCompat.getOtgPaths(context);
    }

    /**
     * 获取当前挂载的 所有卷内存
     *
     * @param context
     * @return <总共内存，剩余可用内存>
     */
    public static Pair<Long, Long> getVolumeSpace(Context context) {
        // Sums over every listed volume that is mounted or checking. For example, volumes of 64 GB
        // and 128 GB total give 192 GB.
        long availableSize = 0;
        long totalSize = 0;

        List<String> volumePaths = getStorageVolumePaths(context);
        if (volumePaths != null && volumePaths.size() > 0) {
            int size = volumePaths.size();
            for (int i = 0; i < size; i++) {
                final String volumePath = volumePaths.get(i);
                if (!TextUtils.isEmpty(volumePath)
                        && isPathMountedOrChecking(context, volumePath)) {
                    long pathAvail = FileManagerUtils.getStorageAvailableSize(volumePath);
                    // Non-positive sizes are skipped so that a failed size query cannot lower the
                    // sums.
                    if (pathAvail > 0) {
                        availableSize += pathAvail;
                    }

                    long pathTotal = FileManagerUtils.getStorageTotalSize(volumePath);
                    if (pathTotal > 0) {
                        totalSize += pathTotal;
                    }
                }
            }
        }

        // The total comes first and the available size second, matching the documented return
        // order.
        return new Pair<>(totalSize, availableSize);
    }

    public static String getVolumePath(StorageVolume volume) throws UnSupportedApiVersionException {
        // On API 30 and later the path comes from getDirectory, and a volume without a directory
        // yields "" rather than null.
        if (AndroidVersion.isAtLeastApi30()) {
            if (volume.getDirectory() != null) {
                return volume.getDirectory().getAbsolutePath();
            }
            return "";
        }

        // Earlier releases read the path through StorageVolumeHelper, which may throw
        // UnSupportedApiVersionException.
        return (String) StorageVolumeHelper.getPath(volume);
    }

    public static StorageManager getStorageManager(Context context) {
        return (StorageManager) context.getApplicationContext().getSystemService(Context.STORAGE_SERVICE);
    }

    /**
     * 获取当前挂载的 卷个数
     *
     * @return
     */
    public static int getVolumeCount(Context context) {
        // Internal-only devices and a null context report a single volume without querying the
        // StorageManager.
        if (FeatureCompat.isInternalStorageOnly() || context == null) {
            return 1;
        }

        if (!ensureStorageManager(context)) {
            return 1;
        }
        List<StorageVolume> volumes = storageManager.getStorageVolumes();
        if (volumes != null) {
            try {
                for (StorageVolume volume : volumes) {
                    // Returns 2 on the first removable volume that is mounted or checking, so the
                    // result is never above 2.
                    if (volume.isRemovable() && getVolumePath(volume) != null
                            && (Environment.MEDIA_MOUNTED.equals(getStorageVolumeState(volume)) || Environment.MEDIA_CHECKING.equals(getStorageVolumeState(volume)))) {
                        return 2;
                    }
                }
            } catch (UnSupportedApiVersionException e) {
                Logger2.errorWithTag(TAG, "getVolumeCount error " + e.getMessage());
            }
        }

        return 1;
    }

    public static ArrayList<String> getMountedVolumePaths() {
        return getVolumePathList(true);
    }

    public static ArrayList<String> getVolumePathList(boolean includeChecking) {
        // Uses the application context because no caller context is passed in.
        if (!ensureStorageManager(MyApplication.getAppContext())) {
            return null;
        }

        // Stays null when there is no manager or no volume, which differs from the empty list
        // returned when volumes exist but none qualify.
        ArrayList<String> fileList = null;
        List<StorageVolume> volumes = storageManager.getStorageVolumes();

        if (volumes != null && volumes.size() > 0) {
            fileList = new ArrayList<>();
            try {
                for (StorageVolume volume : volumes) {
                    String path = getVolumePath(volume);
                    boolean isMounted = Environment.MEDIA_MOUNTED.equals(getStorageVolumeState(volume));
                    if (includeChecking) {
                        isMounted = isMounted || Environment.MEDIA_CHECKING.equals(getStorageVolumeState(volume));
                    }
                    // On internal-only devices only the volume matching resolveExternalSdDir is
                    // kept; that call runs once per volume and rewrites externalSdDir each time.
                    if (FeatureCompat.isInternalStorageOnly()) {
                        String sdPath = resolveExternalSdDir(MyApplication.getAppContext());
                        if (!TextUtils.isEmpty(sdPath) && sdPath.equals(path) && isMounted) {
                            fileList.add(path);
                        }
                    } else {
                        if (path != null && isMounted) {
                            fileList.add(path);
                        }
                    }
                }
            } catch (UnSupportedApiVersionException e) {
                Logger2.errorWithTag(TAG, "getVolumePathList error " + e.getMessage());
            }
        }
        return fileList;
    }

    /**
     * Reports MEDIA_UNKNOWN when no volume contains the path; callers treat an
     * IllegalArgumentException from this lookup as not mounted.
     */
    public static String getVolumeStateByPath(StorageManager storageManager, String path) {
        StorageVolume sv = storageManager.getStorageVolume(new File(path));
        return sv != null ? sv.getState() : Environment.MEDIA_UNKNOWN;
    }

    public static String getStorageVolumeState(StorageVolume volume) {
        return volume != null ? volume.getState() : Environment.MEDIA_UNKNOWN;
    }

    /**
     * 是否mounted 状态
     *
     * @param context
     * @return
     */
    public static boolean isOtgMounted(Context context) {
        String st = getOtgState(context);
        return st != null && (st.equals(Environment.MEDIA_MOUNTED) || st.equals(Environment.MEDIA_MOUNTED_READ_ONLY));
    }

    /**
     * 是否mounted 状态
     *
     * @param context
     * @return
     */
    public static boolean isExternalSdMounted(Context context) {
        String st = getExternalSdState(context);
        return st != null && (st.equals(Environment.MEDIA_MOUNTED) || st.equals(Environment.MEDIA_MOUNTED_READ_ONLY));
    }

    /**
     * 是否Mounted 状态, is path mounted
     *
     * @param context
     * @param path
     * @return
     */
    public static boolean isPathMounted(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return false;
        }

        if (!ensureStorageManager(context)) {
            return false;
        }

        // The multi-app directory counts as mounted without a state lookup. This check runs after
        // ensureStorageManager, so a missing manager still gives false.
        if (path.startsWith(OtaConfig.multiAppSdDir)) {
            return true;
        }

        // Paths of this kind have no local volume; they count as mounted while DFMManager holds a
        // device bundle.
        if (StorageUtils.isDfmPath(path)) {
            return DFMManager.getDeviceBundle() != null;
        }

        try {
            // Only MEDIA_MOUNTED passes, so a read-only mount returns false here, whereas
            // isOtgMounted and isExternalSdMounted accept it.
            return Environment.MEDIA_MOUNTED.equals(getVolumeStateByPath(storageManager, path));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * 是否Mounted 或 Checking 状态, is path mounted or checking
     *
     * @param context
     * @param path
     * @return
     */
    public static boolean isPathMountedOrChecking(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return false;
        }

        boolean result;
        if (!ensureStorageManager(context)) {
            result = false;
        } else {
            try {
                // A path still being checked counts as available here, which is what
                // getVolumeSpace and hasMountedVolume rely on.
                result = Environment.MEDIA_MOUNTED.equals(getVolumeStateByPath(storageManager, path))
                        || Environment.MEDIA_CHECKING.equals(getVolumeStateByPath(storageManager, path));
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        return result;
    }

    public static boolean isMultiAppPath(String path) {
        if (TextUtils.isEmpty(path)) {
            Logger2.errorWithTag(TAG, "isMultiAppVolume  path is empty");
            return false;
        }
        // The test runs in this direction: it is true when the given path is a prefix of the
        // multi-app directory, such as that directory itself or one of its parents.
        return OtaConfig.multiAppSdDir.startsWith(path);
    }

    public static boolean isUnmountedPath(Context context, String path) {
        // Multi-app paths are never reported as unmounted, even when no volume contains them.
        return !VolumeEnvironment.isMultiAppPath(path) && !VolumeEnvironment.isPathMountedOrChecking(context, path);
    }

    public static boolean isOtgVersion(Context context) {
        // The first call reads the device feature and caches it, so a value passed to
        // setOtgVersion before then is overwritten.
        if (needCheckOtgVersion) {
            Logger2.verboseWithTag(TAG, "isOTGVersion isNeedCheckOTGVersion ");
            boolean result = FeatureCompat.isOtgVersion();

            setOtgVersion(result);
            Logger2.infoWithTag(TAG, "isOTGVersion saved --> " + isOtgVersion);
            needCheckOtgVersion = false;
        }

        Logger2.debugWithTag(TAG, "isOTGVersion " + isOtgVersion);
        return isOtgVersion;
    }

    public static boolean isInStorageRoot(Context context, String path) {
        List<String> volumePaths = getStorageVolumePaths(context);
        if (volumePaths == null || volumePaths.size() == 0) {
            return false;
        }

        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // Plain prefix match: for example, /storage/emulated/0/Download is in the root
        // /storage/emulated/0.
        for (String volume : volumePaths) {
            if (!TextUtils.isEmpty(volume) && path.startsWith(volume)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isUnderOtgPath(Context context, String path) {
        // Reads the OTG path straight from StoragePathCompat without updating otgDir.
        String otgPath = StoragePathCompat.getExternalStoragePath(context);
        return !TextUtils.isEmpty(otgPath) && !TextUtils.isEmpty(path) && path.startsWith(otgPath);
    }

}
