/*
 * Single callback reporting a start and end pair of ints.
 */
package app.filemanager.service;

public interface RangeCallback {
    void onRangeChanged(int start, int end);
}
