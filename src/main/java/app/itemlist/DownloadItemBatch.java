package app.itemlist;

import java.util.ArrayList;

import app.base.BaseFileBean;

/**
 * An entry of the one-key-move lists (a group, a section or a single file): its selection state
 * (0 none, 1 part, 2 all), the selected files under it, their summed size and the size or time
 * summed over the selected ones.
 */
public interface DownloadItemBatch {
    ArrayList<BaseFileBean> getItems();

    void setState(int state);

    int getState();

    long getTimestamp();

    long getSize();
}
