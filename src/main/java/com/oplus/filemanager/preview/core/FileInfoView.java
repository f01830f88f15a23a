package com.oplus.filemanager.preview.core;

/**
 * Shows a file's name and its icon resource.
 */
public interface FileInfoView {
    void setFileName(String name);

    void setFileIcon(int iconRes);

    abstract class FileInfoViewHelper {
        // Default implementation does nothing.
        public static void setVisible(FileInfoView view, boolean visible) {}
    }
}
