/*
 * Deletes files and whole directory trees, adding the length of each entry it tries to delete to
 * the shared static counter bytesDeleted. deleteFile is the boolean entry point: it turns an
 * IOException or StackOverflowError into false, and on overflow it posts a toast through the
 * static handler, so that field has to be assigned first. deleteDirectory and deleteChildren call
 * each other through deleteFileOrDirectory, recursing once per level of nesting. A directory that
 * is a symbolic link is removed without going into its target.
 */
package app.provider3;

import android.os.Handler;

import com.velvatra.common.FileManagerStringIds;
import com.velvatra.common.fileutils.JavaFileHelper;
import com.velvatra.common.utils.FileLogger;
import com.velvatra.common.utils.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public abstract class RecycleBinFileHelper {
    /**
     * Running total in bytes. It grows before each delete attempt, so entries that then fail to
     * delete are counted too. No method here resets it.
     */
    public static long bytesDeleted;
    public static Handler handler;
    public static final char fileSeparator = File.separatorChar;

    /**
     * Removes everything inside targetFile but keeps targetFile itself. A missing target or a
     * non-directory is only logged. Every child is tried even after one fails, and only the last
     * IOException is rethrown: if children a and b both fail, b's exception is the one that
     * surfaces.
     */
    public static void deleteChildren(File targetFile) throws IOException {
        if (!targetFile.exists()) {
            String message = targetFile + " does not exist";
            FileLogger.error("RecycleBinFileHelper", "message = " + message);
            return;
        }
        if (!targetFile.isDirectory()) {
            String message2 = targetFile + " is not a directory";
            FileLogger.error("RecycleBinFileHelper", "message = " + message2);
            return;
        }
        // A null listing means the directory could not be read, so nothing is deleted and nothing
        // is thrown.
        List<File> files = JavaFileHelper.listFileObjects(targetFile);
        if (files == null) {
            FileLogger.error("RecycleBinFileHelper", "files == null");
            return;
        }
        IOException exception = null;
        for (File file : files) {
            try {
                deleteFileOrDirectory(file);
            } catch (IOException ioe) {
                exception = ioe;
            }
        }
        if (exception != null) {
            throw exception;
        }
    }

    public static boolean deleteFile(File file) {
        if (!file.exists()) {
            FileLogger.warn("RecycleBinFileHelper", "delete file not exists, delete true");
            return true;
        }
        if (file.isDirectory()) {
            try {
                deleteDirectory(file);
            } catch (IOException e) {
                FileLogger.warn("RecycleBinFileHelper", "Delete file error.");
                FileLogger.error("RecycleBinFileHelper", e.getMessage());
                return false;
            } catch (StackOverflowError error) {
                FileLogger.debug("RecycleBinFileHelper", "delete StackOverflowError");
                // Very deep nesting can overflow the recursion. The toast is posted and false is
                // returned.
                handler.post(() -> showDeepPathToast());
                return false;
            }
            return true;
        }
        // The length is added before delete() runs, so the total includes this file even when
        // false is returned.
        bytesDeleted += file.length();
        setBytesDeleted(bytesDeleted);
        return file.delete();
    }

    public static void showDeepPathToast() {
        ToastUtils.showShortToast(FileManagerStringIds.toast_file_name_deep_path);
    }

    public static void deleteDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            return;
        }
        // Skipping the children of a link keeps the contents of the linked directory; delete()
        // below then removes only the link entry.
        if (!isSymbolicLink(directory)) {
            deleteChildren(directory);
        }
        // For a directory this adds the size the file system reports for the directory entry
        // itself, not the size of its contents.
        bytesDeleted += directory.length();
        setBytesDeleted(bytesDeleted);
        if (!directory.delete()) {
            String message = "Unable to delete directory " + directory + ".";
            throw new IOException(message);
        }
    }

    public static void deleteFileOrDirectory(File file) throws IOException {
        if (file.isDirectory()) {
            deleteDirectory(file);
            return;
        }
        // Existence is captured before deleting, so a failure on a file that was already gone is
        // reported as FileNotFoundException rather than a plain IOException.
        boolean filePresent = file.exists();
        bytesDeleted += file.length();
        setBytesDeleted(bytesDeleted);
        if (!file.delete()) {
            if (!filePresent) {
                throw new FileNotFoundException("File does not exist: " + file);
            }
            String message = "Unable to delete file: " + file;
            throw new IOException(message);
        }
    }

    /**
     * Only the parent path is made canonical, so links higher up the path do not count and only
     * the last name is tested. Example: if /a/link points to /b/dir, the canonical form is /b/dir,
     * which differs from /a/link, so the result is true. On a backslash-separator platform the
     * result is always false.
     */
    public static boolean isSymbolicLink(File file) throws IOException {
        if (file == null) {
            throw new NullPointerException("File must not be null");
        }
        if (isWindows()) {
            return false;
        }
        File fileInCanonicalDir = file;
        if (file.getParentFile() != null) {
            File canonicalDir = file.getParentFile().getCanonicalFile();
            fileInCanonicalDir = new File(canonicalDir, file.getName());
        }
        return !fileInCanonicalDir.getCanonicalFile().equals(fileInCanonicalDir.getAbsoluteFile());
    }

    /**
     * A backslash separator is taken to mean Windows; any other separator gives false.
     */
    public static boolean isWindows() {
        boolean z = true;
        if (fileSeparator != '\\') {
            z = false;
        }
        return z;
    }

    public static void setBytesDeleted(long bytesDeleted2) {
        bytesDeleted = bytesDeleted2;
    }
}
