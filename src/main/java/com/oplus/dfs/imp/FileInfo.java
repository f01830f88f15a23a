/*
 * Immutable value holder for one file entry: its name, last-modified value, size and directory
 * flag. The constructor sets all four, and there are no setters; @Keep stops code shrinking from
 * removing the class.
 */
package com.oplus.dfs.imp;

import androidx.annotation.Keep;

@Keep
public class FileInfo {
    private String mFileName;
    private long mLastModified;
    private long mFileSize;
    private boolean mDirectory;

    public FileInfo(String fileName, long lastModified, long fileSize, boolean directory) {
        mFileName = fileName;
        mLastModified = lastModified;
        mFileSize = fileSize;
        mDirectory = directory;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public long getLastModified() {
        return mLastModified;
    }

    public boolean isDirectory() {
        return mDirectory;
    }
    
}
