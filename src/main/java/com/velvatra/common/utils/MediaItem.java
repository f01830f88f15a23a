/*
 * Holds one media entry's paths, names, size and timestamp, and counts the matching images under
 * its folder. The full constructor converts the added time from seconds to milliseconds, derives
 * kind from the path and fixes mediaType at 1, while the one-argument constructor sets only
 * mediaType. getMatchCount builds a query from the relative path and the path, filters the results
 * through matchesImageFilter with an image wildcard, and stores the count so later calls reuse it.
 */
package com.velvatra.common.utils;

import android.content.ContentValues;

import com.velvatra.common.helper.FileTypeHelper;
import data.MediaStoreFileWrapper;
import app.compat2.MediaStoreQuery;

public class MediaItem {
    public String coverPath;
    public Long dateAdded;
    public String displayName;
    public int kind;
    public String path;
    public String relativePath;
    public int size;
    public int mediaId;
    public int cachedMatchCount = -1;

    public MediaItem(String path, int mediaId, String displayName, String relativePath, String coverPath, int size, long dateAddedSeconds) {
        this.path = path;
        this.mediaId = mediaId;
        this.displayName = displayName;
        this.relativePath = relativePath;
        this.coverPath = coverPath;
        this.size = size;
        // Stored in milliseconds, so 1700 seconds becomes 1700000.
        this.dateAdded = Long.valueOf(dateAddedSeconds * 1000);
        this.kind = FileTypeHelper.INSTANCE.getFileKind(path);
        this.mediaType = 1;
    }

    public MediaItem(int mediaType) {
        this.mediaType = mediaType;
    }

    public static boolean matchesImageFilter(String[] selectedTypes, MediaStoreFileWrapper mediaStoreFileWrapper) {
        return FileExtensions.matchesSelectedTypes(mediaStoreFileWrapper, selectedTypes, SingletonLists.singletonList("image/*"));
    }

    /**
     * Returns coverPath, not the path or the display name.
     */
    public String getTitle() {
        return this.coverPath;
    }

    public int getMediaId() {
        return this.mediaId;
    }

    public String getPath() {
        return this.path;
    }

    public long getDateAdded() {
        return this.dateAdded.longValue();
    }

    public String getRelativePath() {
        return this.relativePath;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public int getSize() {
        return this.size;
    }

    // Counts the images under this item's relative path that match the selected types; queried once, then cached.
    public int getMatchCount(String[] selectedTypes) {
        // -1 marks a count that is not yet computed; once a count is stored, later calls ignore
        // selectedTypes and return that first result.
        if (this.cachedMatchCount == -1) {
            ContentValues values = new ContentValues();
            values.put("images_relative_path", getRelativePath());
            values.put("image_cover_path", getPath());
            this.cachedMatchCount = (int) MediaStoreQuery.buildInsertMedia(values, null).getResultList().stream().filter(file -> matchesImageFilter(selectedTypes, file)).count();
        }
        return this.cachedMatchCount;
    }

    public int getKind() {
        return this.kind;
    }

    public int getMediaType() {
        return this.mediaType;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int mediaType;
}
