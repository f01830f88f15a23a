package app.fileops;

import android.content.Context;

import java.io.File;
import java.util.HashSet;
import java.util.List;

/**
 * File-service operations the file actions hand on after they change files: the changed
 * folders are recorded per category, and copies and renames go through the file service.
 * Koin binds it to the file service's implementation.
 */
public interface FileOperations {

    void recordFailures(int category, HashSet<String> paths);

    int copyFilesToDir(Context context, List<File> oldFiles, File newFile);

    int renameFile(Context context, String path, String fileName);

    int copyFile(Context context, File oldFile, File newFile);
}
