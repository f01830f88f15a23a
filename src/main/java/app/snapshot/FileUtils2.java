/*
 * Helpers for the on-disk snapshot cache: they locate a lite_cache directory, name cache files by
 * an MD5 of source path plus modification time, and delete old files. getCachePathFor joins
 * getCacheDir with getFileKey. A rewritten source file therefore gets a new name, and its stale
 * entries are left for clearExpired to remove.
 */
package app.snapshot;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class FileUtils2 {
    /**
     * Prefers external cache storage and falls back to internal. Creates the lite_cache folder if
     * it is missing and returns it with a trailing separator; returns null for a null context or
     * an empty directory path.
     */
    public static String getCacheDir(Context success) {
        if (success == null) {
            return null;
        }
        String cacheDir = null;
        if (success.getExternalCacheDir() != null) {
            cacheDir = success.getExternalCacheDir().getAbsolutePath();
        }
        if (TextUtils.isEmpty(cacheDir)) {
            cacheDir = success.getCacheDir().getAbsolutePath();
        }
        if (TextUtils.isEmpty(cacheDir)) {
            return null;
        }
        // Add a separator only when it is absent, so the join never doubles it.
        if (!cacheDir.endsWith(File.separator))  {
            cacheDir += File.separator;
        }
        cacheDir+="lite_cache";
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return cacheDir+File.separator;
    }

    public static String getCachePathFor(Context context, String outputName) {
        String key = getFileKey(outputName);
        if (key == null) {
            return null;
        }
        return getCacheDir(context) + key;
    }

    public static String getFileKey(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        // Appending lastModified changes the key whenever the file is rewritten; empty or
        // nonexistent paths give null.
        return md5(filePath+file.lastModified());
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder md5str = new StringBuilder();
        //把数组每一字节换成16进制连成md5字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            // Java bytes are signed; adding 256 maps, for example, -1 to 255, which prints as ff.
            if (digital < 0) {
                digital += 256;
            }
            // Pad values below 16 so each byte gives exactly two hex characters; for example, 10
            // becomes 0a.
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString();
    }

    public static void clearExpired(File fils) {
        if (fils != null && fils.exists()) {
            File[] files = fils.listFiles();
            if (files == null) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            for (File file : files) {
                // Only direct children are examined, and age counts from last modification.
                // File.delete fails on non-empty subdirectories.
                long different = currentTime - file.lastModified();
                // 超过 5 天的文件
                if (different > 432000000L) {
                    file.delete();
                }
            }
        }
    }

    public static String md5(String str) {
        String encodeStr = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            encodeStr = bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, fall back to the decimal hashCode string, which may be
            // negative.
            encodeStr = String.valueOf(str.hashCode());
        }
        return encodeStr;
    }
}
