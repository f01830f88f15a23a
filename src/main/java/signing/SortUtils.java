/*
 * Turns a sort type into a pair of a sort key string and a direction number, based on preferences
 * saved under a key from SortRecordModeFactory. getSortOption reads the saved type and order, then
 * getSortKey picks one of two string tables.
 */
package signing;

import app.sort.SortPrefs;
import app.sort.SortRecordModeFactory;

import com.velvatra.common.MyApplication;

import kotlin.Pair;

public final class SortUtils {

    public static final signing.SortUtils INSTANCE = new signing.SortUtils();

    public static final Pair<String, Integer> getSortOption(int sortType) {
        String sortKey;
        int i;
        String cloudFileKey = SortRecordModeFactory.INSTANCE.getCloudFileKey(sortType);
        int savedSortType = SortPrefs.getSortType(MyApplication.getAppContext(), cloudFileKey);
        // A true saved order gives 0 and false gives 1 as the pair's second value.
        if (SortPrefs.getSortOrder(cloudFileKey)) {
            i = 0;
        } else {
            i = 1;
        }
        sortKey = getSortKey(sortType, savedSortType);
        return new Pair<>(sortKey, i);
    }

    public static final String getSortFieldName(int sortType) {
        if (sortType == 0) {
            return "fname";
        }
        if (sortType == 7) {
            return "fsize";
        }
        return "mtime";
    }

    /**
     * Only sortType 2052 uses the title table; e.g. (2052, 9) gives "modify", (5, 7) gives
     * "fsize", and (5, 3) falls through to "mtime".
     */
    public static final String getSortKey(int sortType, int savedSortType) {
        if (sortType == 2052) {
            return getSortTitle(savedSortType);
        }
        return getSortFieldName(savedSortType);
    }

    public static final String getSortTitle(int sortType) {
        if (sortType == 0) {
            return "title";
        }
        if (sortType == 9) {
            return "modify";
        }
        return "browse";
    }
}
