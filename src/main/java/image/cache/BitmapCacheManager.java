/*
 * Keeps ApplicationInfoDetail objects in a DiskLruCache on disk using Java serialization.
 * openDiskCache builds the directory through getCacheDir and opens a cache tied to the app's
 * version code; saveToCache and readFromCache then write and read one serialized object per entry.
 * Both key entries by HashUtils.md5Hex of the string they get, so the same string must be passed
 * to each. IO failures are logged through FileLogger rather than thrown, so callers see null or a
 * missing entry.
 */
package image.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jakewharton.disklrucache.DiskLruCache;
import com.velvatra.common.imageloader.application.ApplicationInfoDetail;
import com.velvatra.common.utils.FileLogger;
import com.velvatra.common.utils.HashUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import app.animation.VolumeEnvironment;

// Disk cache for application info, stored under the iconCache directory
// Handles reading/writing ApplicationInfoDetail objects via Java serialization
//
// Recursive Calls: None
public abstract class BitmapCacheManager {

    /**
     * Serializes detail fully into memory first, then writes the bytes as value 0 of the entry;
     * edit returns null while another edit of that key is open, and then nothing is written.
     */
    public static void saveToCache(String path, ApplicationInfoDetail detail, DiskLruCache cache) {
        ByteArrayOutputStream bos = null;
        OutputStream prevOS = null;
        ObjectOutputStream oos = null;

        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(detail);
            byte[] data = bos.toByteArray();

            String hex = HashUtils.md5Hex(path);
            DiskLruCache.Editor editor = cache.edit(hex);

            if (editor != null) {
                try {
                    prevOS = editor.newOutputStream(0);
                    prevOS.write(data);
                    prevOS.flush();
                    editor.commit();
                } catch (IOException e) {
                    // Aborting discards the partial write so the entry keeps its earlier value;
                    // the rethrown exception lands in the outer catch, which only logs it.
                    editor.abort();
                    throw e;
                }
            }
        } catch (Exception e) {
            // Catches every exception, serialization failures included, so a failed save costs
            // only the cache entry.
            FileLogger.e("BitmapCacheManager", e.getMessage());
        } finally {
            try {
                if (bos != null) bos.close();
                if (oos != null) oos.close();
                if (prevOS != null) prevOS.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Falls back to 1 when the package lookup fails; openDiskCache uses the result as the cache's
     * app version.
     */
    public static int getVersionCode(Context c) {
        PackageManager pm = c.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(c.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            FileLogger.e("BitmapCacheManager", e.getMessage());
        }
        return 1;
    }

    /**
     * Returns null when the cache is null, the key has no entry, value 0 has no stream, or reading
     * or class lookup fails.
     */
    public static ApplicationInfoDetail readFromCache(String key, DiskLruCache cache) {
        if (cache == null) return null;

        DiskLruCache.Snapshot snapshot = null;
        InputStream is = null;
        ObjectInputStream ois = null;
        ApplicationInfoDetail detail = null;

        try {
            String hex = HashUtils.md5Hex(key);
            snapshot = cache.get(hex);
            if (snapshot != null) {
                is = snapshot.getInputStream(0);
                if (is != null) {
                    ois = new ObjectInputStream(is);
                    detail = (ApplicationInfoDetail) ois.readObject();
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            FileLogger.e("BitmapCacheManager", e.getMessage());
        } finally {
            // Errors while closing are swallowed so they cannot replace the result already read.
            try {
                if (snapshot != null) snapshot.close();
                if (ois != null) ois.close();
                if (is != null) is.close();
            } catch (Exception e) {}
        }

        return detail;
    }

    /**
     * Appends the separator and suffix to the path VolumeEnvironment gives for iconCache, for
     * example suffix apps adds /apps; a failed mkdirs is only logged and the File is still
     * returned.
     */
    public static File getCacheDir(Context c, String suffix) {
        String path = VolumeEnvironment.getDataDirPath(c, "iconCache");
        File f = new File(path + File.separator + suffix);
        if (!f.exists() && !f.mkdirs()) {
            FileLogger.e("BitmapCacheManager", "mkdirs error");
        }
        return f;
    }

    public static DiskLruCache openDiskCache(Context c, String suffix) {
        File dir = getCacheDir(c, suffix);
        // Returns null when the directory could not be created or a plain file sits at that path.
        if (dir != null && dir.exists() && !dir.isFile()) {
            int version = getVersionCode(c);
            DiskLruCache cache = null;
            try {
                // Opens with one value per entry and a cap of 10 * 1024 * 1024 = 10485760 bytes,
                // beyond which DiskLruCache evicts least recently used entries; a version code
                // different from the one stored on disk clears the cache, so an app update drops
                // old entries.
                cache = DiskLruCache.open(dir, version, 1, 10 * 1024 * 1024L);
            } catch (IOException e) {
                FileLogger.e("BitmapCacheManager", e.getMessage());
            }
            return cache;
        }
        return null;
    }
}
