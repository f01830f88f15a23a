/*
 * Reports a list of FileInfo2 entries together with an int state.
 */
package app.filemanager.service;

import java.util.List;

import app.state.FileInfo2;

public interface SelectionCallback {
    void onSelectionChanged(List<FileInfo2> paths, int state);
}
