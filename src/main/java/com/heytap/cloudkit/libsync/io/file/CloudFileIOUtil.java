/*
 * Provides file access helpers for transfers that handle both file-scheme URIs, read through
 * java.io.File, and other URIs, read through the ContentResolver. Each helper branches on the URI
 * scheme first. getMd5 streams the content through an MD5 digest that stops when the thread is
 * interrupted. readFileSize reports a status code together with either the size or an error
 * message. The remaining helpers check existence, delete, read the modification time, pick the
 * upload buffer size and query a column. Most failures are logged and turned into false, 0 or a
 * negative status; getMd5 logs and rethrows instead.
 */
package com.heytap.cloudkit.libsync.io.file;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import utils.CategoryCompressViewModel;

import com.heytap.cloudkit.libsync.io.CalraDexLogger;
import com.heytap.cloudkit.libsync.service.CloudIOFile;

import cloudcontext.CloudAppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.logging.Logger2;

public class CloudFileIOUtil {

    private static final String TAG = "CloudFileIOUtil";
    /**
     * Default upload buffer of 32 * 1024 = 32768 bytes, used when the configured buffer size is
     * not positive.
     */
    public static final int TRANSFER_SIZE = 32 * 1024;

    private CloudFileIOUtil() {
    }

    /**
     * Close failures are logged and swallowed so that cleanup in a finally block cannot replace
     * the real outcome.
     */
    private static void closeQuietly(AutoCloseable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                Logger2.error(TAG, "closeQuietly close ");
            }
        }
    }

    private static String getMd5(InputStream is) throws IOException, InterruptedException, NoSuchAlgorithmException {
        MessageDigest md5Digest = MessageDigest.getInstance("MD5");
        byte[] buff = new byte[8192];
        // Reads in 8 KB chunks until read returns -1; an empty stream leaves the digest untouched
        // and yields the MD5 of zero bytes.
        int len = is.read(buff, 0, 8192);
        while (len > 0) {
            // Check if this thread has been interrupted:
            if (Thread.interrupted()) {
                throw new InterruptedException("interrupted cancel md5");
            }
            md5Digest.update(buff, 0, len);
            len = is.read(buff, 0, 8192);
        }
        return CategoryCompressViewModel.toHex(md5Digest.digest());
    }

    public static String getMd5(Context context, Uri uri) throws IOException, InterruptedException, NoSuchAlgorithmException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            try (InputStream is = new FileInputStream(file)) {
                return getMd5(is);
            } catch (IOException | NoSuchAlgorithmException e) {
                CalraDexLogger.e(TAG, "getMd5 SCHEME_FILE exception " + e.getMessage() + " uri1:" + uri);
                throw e;
            }
        } else {
            // The nested try blocks close the stream and then the descriptor; exceptions are
            // logged and rethrown unchanged.
            try (AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");) {
                try (InputStream is = new FileInputStream(afd.getFileDescriptor())) {
                    return getMd5(is);
                }
            } catch (IOException | NoSuchAlgorithmException e) {
                CalraDexLogger.e(TAG, "getMd5 exception " + e.getMessage() + " uri1:" + uri);
                throw e;
            }
        }
    }

    public static boolean isExist(Context context, CloudIOFile ioFile) {
        return isExist(context, Uri.parse(ioFile.getFileUri()));
    }

    public static boolean isExist(Context context, Uri fileUri) {
        if (ContentResolver.SCHEME_FILE.equals(fileUri.getScheme())) {
            File file = new File(fileUri.getPath());
            return file.exists();
        } else {
            AssetFileDescriptor assetFileDescriptor;
            try {
                // For non-file URIs, existence means the resolver could open the URI for reading.
                // Any exception counts as missing, while an open that does not throw counts as
                // present even if no descriptor came back.
                assetFileDescriptor = context.getContentResolver().openAssetFileDescriptor(fileUri, "r");
            } catch (Exception e) {
                CalraDexLogger.e(TAG, "isExist exception uri:" + fileUri + " not e:" + e.getMessage());
                return false;
            }
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (IOException e) {
                    CalraDexLogger.e(TAG, "isExist close exception uri:" + fileUri + " not e:" + e.getMessage());
                }
            }
            return true;
        }
    }

    public static boolean deleteFile(Context context, CloudIOFile ioFile) {
        // Returns false without touching anything when the entry has no cache URI. Otherwise the
        // file URI is deleted by path or through the resolver, and any other scheme returns false.
        if (TextUtils.isEmpty(ioFile.getCacheUri())) {
            return false;
        }
        try {
            Uri fileUri = Uri.parse(ioFile.getFileUri());
            if (ContentResolver.SCHEME_FILE.equals(fileUri.getScheme())) {
                File file = new File(fileUri.getPath());
                if (file.exists()) {
                    boolean delete = file.delete();
                    return delete;
                }
            } else if (ContentResolver.SCHEME_CONTENT.equals(fileUri.getScheme())) {
                int deleteLines = context.getContentResolver().delete(fileUri, null, null);
                return deleteLines > 0;
            }
        } catch (Exception e) {
            CalraDexLogger.e(TAG, "deleteFile exception " + e.getMessage());
        }
        return false;
    }

    public static ReadFileSizeResult readFileSize(Context context, String fileUriString) {
        try {
            return readFileSize(context, Uri.parse(fileUriString));
        } catch (Exception e) {
            CalraDexLogger.e(TAG, "readFileSize fileUri:" + fileUriString + " exception " + e.getMessage());
            // Status -1 signals an exception, here one from parsing the string, and carries its
            // message.
            return new ReadFileSizeResult(-1, e.getMessage());
        }
    }

    public static ReadFileSizeResult readFileSize(Context context, Uri fileUri) {
        try {
            if (ContentResolver.SCHEME_FILE.equals(fileUri.getScheme())) {
                File file = new File(fileUri.getPath());
                // Status 0 carries the byte length and -2 means the path does not exist; a file
                // URI never falls through to the resolver below.
                if (file.exists()) {
                    return new ReadFileSizeResult(0, file.length());
                } else {
                    CalraDexLogger.e(TAG, "readFileSize filePath not exists, " + file.getAbsolutePath());
                    return new ReadFileSizeResult(-2, "");
                }
            }
        } catch (Exception e) {
            CalraDexLogger.e(TAG, "readFileSize SCHEME_FILE exception " + e + "," + e.getMessage());
            return new ReadFileSizeResult(-1, e.getMessage());
        }

        try (AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(fileUri, "r");) {
            try (FileInputStream fis = new FileInputStream(afd.getFileDescriptor())) {
                // The size is taken from the channel of the opened descriptor.
                return new ReadFileSizeResult(0, fis.getChannel().size());
            }
        } catch (Exception e) {
            CalraDexLogger.e(TAG, "readFileSize fileUri exception " + e + "," + e.getMessage());
            return new ReadFileSizeResult(-1, e.getMessage());
        }
    }

    public static long getLastModifiedFromUri(Context context, Uri fileUri) {
        // Stays 0 when the path is empty, or when the query returns no row or fails; for files,
        // File.lastModified also gives 0 when the file is missing.
        long lastModifiedTime = 0;
        if (ContentResolver.SCHEME_FILE.equals(fileUri.getScheme())) {
            String realPath = fileUri.getPath();
            if (!TextUtils.isEmpty(realPath)) {
                File file = new File(realPath);
                lastModifiedTime = file.lastModified();
            }
        } else {
            String[] projection = {"date_modified"};
            try (Cursor cursor = context.getContentResolver().query(fileUri, projection, null, null, null);) {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndexOrThrow("date_modified");
                    lastModifiedTime = cursor.getLong(columnIndex);
                }
            } catch (Exception e) {
                CalraDexLogger.e(TAG, "getRealPathFromUri fileUri exception " + e + "," + e.getMessage());
            }
        }

        return lastModifiedTime;
    }

    public static int getUploadTransferSize() {
        int uploadBufferSize = CloudAppContext.getCloudConfig().getUploadBufferSize();
        return uploadBufferSize > 0 ? uploadBufferSize : TRANSFER_SIZE;
    }


    /**
     * resolverUri to find whether file exists
     */
    public static boolean resolveUri(Context context, Uri uri, String column) {
        boolean hit = false;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(uri, new String[]{column}, null, null, null);
            // A null cursor makes getCount throw, which the catch turns into false just like a
            // failed query; one or more rows means a hit.
            if (cursor.getCount() > 0) {
                hit = true;
            }
        } catch (Exception e) {
            CalraDexLogger.w(TAG, "resolveUri uri:" + uri + " " + e.getMessage());
        } finally {
            closeQuietly(cursor);
        }
        return hit;
    }

}
