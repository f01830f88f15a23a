package app.filemanager.service;

import java.util.List;

public interface SelectionCallback {
    /**
     * The state applies to the whole list of paths passed in the same call.
     */
    void onSelectionChanged(List paths, int state);
}
