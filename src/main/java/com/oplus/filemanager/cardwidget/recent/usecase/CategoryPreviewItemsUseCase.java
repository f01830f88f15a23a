/*
 * Builds the fixed list of six category preview entries. Each entry pairs an integer type code
 * with a string fetched through ResourceUtils2. The order is photos, videos, audio, documents,
 * apk, then compress.
 */
package com.oplus.filemanager.cardwidget.recent.usecase;

import com.velvatra.common.FileManagerStringIds;
import com.velvatra.common.utils.ResourceUtils2;
import com.oplus.filemanager.cardwidget.recent.data.RecentPreviewItem;

import java.util.ArrayList;
import java.util.List;

public final class CategoryPreviewItemsUseCase {

     /**
      * Returns a new mutable list on each call, so callers may add to it or reorder it. The type
      * codes (1, 4, 2, 3, 16, 32) are not in ascending order, so list order, not code order,
      * decides what callers see.
      */
     public List<RecentPreviewItem> getCategoryItems() {
        ArrayList<RecentPreviewItem> items = new ArrayList<>();
        RecentPreviewItem item;
        item = new RecentPreviewItem(1,
                ResourceUtils2.getString(FileManagerStringIds.string_photos));
        items.add(item);

        item = new RecentPreviewItem(4,
                ResourceUtils2.getString(FileManagerStringIds.string_videos));
        items.add(item);

        item = new RecentPreviewItem(2,
                ResourceUtils2.getString(FileManagerStringIds.string_audio));
        items.add(item);

        item = new RecentPreviewItem(3,
                ResourceUtils2.getString(FileManagerStringIds.string_documents));
        items.add(item);


        item = new RecentPreviewItem(16,
                ResourceUtils2.getString(FileManagerStringIds.string_apk));
        items.add(item);

        item = new RecentPreviewItem(32,
                ResourceUtils2.getString(FileManagerStringIds.string_compress));
        items.add(item);

        return items;
    }
}
