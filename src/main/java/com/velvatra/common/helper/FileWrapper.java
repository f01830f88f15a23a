/*
 * Extends java.io.File with a type code and display metadata such as view type, label, orientation
 * and a root-storage flag. Every constructor sets the type once, usually by checking isDirectory
 * on disk and otherwise asking FileTypeHelper for a code based on the path. The overridden File
 * methods that return files hand back FileWrapper objects, so each child or derived path gets its
 * own type lookup. The listing helpers return null when the directory cannot be read.
 */
package com.velvatra.common.helper;

import com.velvatra.common.utils.FileLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class FileWrapper extends File {
    /**
     * Byte tags of the same width as mViewType, which the constructors and setmViewType assign.
     */
    public static final byte TYPE_AD_VIEW = 104;
    public static final byte TYPE_FILE_LIST_HEADER = 101;
    public static final byte TYPE_LABLE_FILE = 103;
    public static final byte TYPE_RELATED_FILE = 102;
    private int mLable;
    private int mOrientation;
    /**
     * Type code computed at construction: 2 marks a directory, 64 the category-16 case, and other
     * values come from FileTypeHelper.
     */
    private int mType;
    private byte mViewType;
    private int mViewTypeNum;

    private boolean mRootStoragePath = false;

    public FileWrapper(String path) {
        super(path);
        innerGetType();
    }

    /**
     * Hits the file system, so a path that does not exist or is not a directory falls through to
     * the path-based lookup.
     */
    private void innerGetType() {
        if (isDirectory()) {
            this.mType = 2;
        } else {
            this.mType = FileTypeHelper.INSTANCE.getFileType(getAbsolutePath());
        }
    }

    /**
     * Categories 1 to 4 skip the directory check and always use the path lookup, 16 forces 64
     * without touching disk, and any other value behaves like the no-argument version. For
     * example, category 3 on a folder still gets FileTypeHelper's code rather than 2.
     */
    private void innerGetType(int category) {
        if (category != 1) {
            if (category == 2 || category == 3 || category == 4) {
                this.mType = FileTypeHelper.INSTANCE.getFileType(getAbsolutePath());
                return;
            } else if (category != 16) {
                if (!isDirectory()) {
                    this.mType = FileTypeHelper.INSTANCE.getFileType(getAbsolutePath());
                } else {
                    this.mType = 2;
                }
                return;
            } else {
                this.mType = 64;
                return;
            }
        }
        this.mType = FileTypeHelper.INSTANCE.getFileType(getAbsolutePath());
    }

    @Override
    public FileWrapper getAbsoluteFile() {
        // Builds a fresh wrapper from the path only, so label, orientation, view type and the root
        // flag are not carried over, and the type is detected again.
        return new FileWrapper(getAbsolutePath());
    }

    @Override
    public FileWrapper getCanonicalFile() throws IOException {
        return new FileWrapper(getCanonicalPath());
    }

    @Override
    public FileWrapper getParentFile() {
        // getParent gives null for a path with no parent part, such as a bare name or the root,
        // and that null is passed on.
        String parent = getParent();
        if (parent == null) {
            return null;
        }
        return new FileWrapper(parent);
    }

    public FileWrapper(String path, int category) {
        super(path);
        innerGetType(category);
    }

    @Override
    public FileWrapper[] listFiles() {
        // list returns null when this is not a readable directory; that null is returned as is,
        // not turned into an empty array.
        String[] list = list();
        if (list == null) {
            return null;
        }
        int length = list.length;
        FileWrapper[] fileWrappers = new FileWrapper[length];
        for (int i = 0; i < length; i++) {
            fileWrappers[i] = new FileWrapper(this, list[i]);
        }
        return fileWrappers;
    }

    @Override
    public FileWrapper[] listFiles(FileFilter fileFilter) {
        String[] list = list();
        if (list == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < list.length; i++) {
            FileWrapper fileWrapper = new FileWrapper(this, list[i]);
            // A null filter keeps every entry. The filter receives the wrapper, so every name
            // costs a type lookup even when it is rejected.
            if (fileFilter == null || fileFilter.accept(fileWrapper)) {
                arrayList.add(fileWrapper);
            }
        }
        return (FileWrapper[]) arrayList.toArray(new FileWrapper[arrayList.size()]);
    }

    @Override
    public FileWrapper[] listFiles(FilenameFilter filenameFilter) {
        String[] list = list();
        if (list == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < list.length; i++) {
            // Names are filtered before wrapping, so rejected entries never trigger a type lookup.
            if (filenameFilter == null || filenameFilter.accept(this, list[i])) {
                arrayList.add(new FileWrapper(this, list[i]));
            }
        }
        return (FileWrapper[]) arrayList.toArray(new FileWrapper[arrayList.size()]);
    }

    public String getBaseNameWithExt() {
        return FilenameUtils.getName(getAbsolutePath());
    }

    /**
     * Fixed at 0 here, as are getDateTaken and getId.
     */
    public long getCShot() {
        return 0L;
    }

    public long getDateTaken() {
        return 0L;
    }

    public int getId() {
        return 0;
    }

    public int getLable() {
        return this.mLable;
    }

    public int getOrientation() {
        return this.mOrientation;
    }

    public boolean getRootStorageFlag() {
        return this.mRootStoragePath;
    }

    public int getType() {
        return this.mType;
    }

    public byte getViewType() {
        return this.mViewType;
    }

    public int getViewTypeNum() {
        return this.mViewTypeNum;
    }

    public FileWrapper(int orientation, String path) {
        super(path);
        this.mOrientation = orientation;
        innerGetType();
    }

    public FileWrapper(String path, byte viewType, int viewTypeNum) {
        super(path);
        this.mViewType = viewType;
        this.mViewTypeNum = viewTypeNum;
        innerGetType();
    }

    public ArrayList<FileWrapper> listArrayFiles(boolean excludeHidden) {
        String[] list = list();
        if (list == null) {
            FileLogger.verboseWithTag("FileWrapper", "file system can not fetch data");
            return null;
        }
        int length = list.length;
        ArrayList<FileWrapper> arrayList = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            // An entry counts as hidden when its name starts with a dot. With excludeHidden false,
            // every entry is kept.
            if (!excludeHidden || !list[i].startsWith(".")) {
                arrayList.add(new FileWrapper(this, list[i]));
            }
        }
        return arrayList;
    }

    public void setRootStorageFlag(boolean rootStoragePath) {
        this.mRootStoragePath = rootStoragePath;
    }

    public FileWrapper(String path, int lable, byte viewType, int viewTypeNum) {
        super(path);
        this.mLable = lable;
        this.mViewType = viewType;
        this.mViewTypeNum = viewTypeNum;
        innerGetType();
    }

    public ArrayList<FileWrapper> listArrayFolder(boolean excludeHiddenAndFiles) {
        String[] list = list();
        if (list == null) {
            FileLogger.verboseWithTag("FileWrapper", "file system can not fetch data");
            return null;
        }
        int length = list.length;
        ArrayList<FileWrapper> arrayList = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            // With the flag false, hidden entries and plain files are all returned. With it true,
            // a probe wrapper is built only to test isFile, then a second wrapper is added, so
            // entries that are not regular files, such as directories, pass.
            if (excludeHiddenAndFiles) {
                FileWrapper fileWrapper = new FileWrapper(this, list[i]);
                if (list[i].startsWith(".") || fileWrapper.isFile()) {
                    continue;
                }
            }
            arrayList.add(new FileWrapper(this, list[i]));
        }
        return arrayList;
    }

    public void setmLable(int lable) {
        this.mLable = lable;
    }

    public void setmViewType(byte viewType) {
        this.mViewType = viewType;
    }

    public void setmViewTypeNum(int viewTypeNum) {
        this.mViewTypeNum = viewTypeNum;
    }

    public FileWrapper(File parent, String child) {
        super(parent, child);
        innerGetType();
    }

    public FileWrapper(String parent, String child) {
        super(parent, child);
        innerGetType();
    }

    public FileWrapper(File file) {
        // Only the absolute path is copied, so any metadata of a FileWrapper argument is lost.
        this(file.getAbsolutePath());
    }
}
