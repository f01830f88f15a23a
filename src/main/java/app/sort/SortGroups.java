/*
 * Holds fixed, ordered lists of sort-type ids for different screens and exposes each through a
 * static getter that returns the shared field itself, so every caller sees the same list instance.
 */
package app.sort;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class SortGroups {

    /**
     * The getters hand out these field instances directly with no copy, so mutating a returned
     * list would affect every other reader.
     */
    public static final List<Integer> defaultSortIds =
            CollectionsKt.listOf(9, 7, 0, 2);

    public static final List<Integer> extendedSortIds =
            CollectionsKt.listOf(
                    10,
                    9,
                    7,
                    0,
                    2);

    /**
     * Only this list and kingsoftSortIds contain an id (99 here, 20 there) that appears in no
     * other group.
     */
    public static final List<Integer> fullSortIds =
            CollectionsKt.listOf(
                    99,
                    7,
                    0,
                    2);

    public static final List<Integer> recycleSortIds =
            CollectionsKt.listOf(
                    10,
                    9,
                    0);

    public static final List<Integer> localSortIds =
            CollectionsKt.listOf(9, 7, 0);

    public static final List<Integer> kingsoftSortIds =
            CollectionsKt.listOf(20, 9, 0);

    /**
     * Same ids as extendedSortIds, but with 9 ahead of 10; the order is kept exactly as written.
     */
    public static final List<Integer> remoteSortIds =
            CollectionsKt.listOf(9, 10, 7, 0, 2);

    public static List<Integer> getKingsoftSortIds() {
        return kingsoftSortIds;
    }

    public static List<Integer> getExtendedSortIds() {
        return extendedSortIds;
    }

    public static List<Integer> getDefaultSortIds() {
        return defaultSortIds;
    }

    public static List<Integer> getLocalSortIds() {
        return localSortIds;
    }

    public static List<Integer> getFullSortIds() {
        return fullSortIds;
    }

    public static List<Integer> getRemoteSortIds() {
        return remoteSortIds;
    }

    public static List<Integer> getRecycleSortIds() {
        return recycleSortIds;
    }
}
