/*
 * Declares file-list operations for listing, filtering, selecting ranges, merging and summarizing
 * entries. It uses raw ArrayList and List types, so element types are not checked at compile time.
 * The declaration fixes no call order and no matching rules; those belong to each implementing
 * class.
 */
package app.category2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import app.base.BaseFileBean;

public interface FileListHelper {

    ArrayList filterHidden(ArrayList files);

    ArrayList loadFiles(Context context);

    boolean canOpen(BaseFileBean item);

    boolean isHiddenName(String path);

    boolean canDelete(BaseFileBean item);

    Pair splitRange(int[] range);

    void selectRange(List items, int start, int end, boolean select);

    void applySelection(List entries, int startIndex, int endIndex, boolean select, boolean shouldDisplay);

    void mergeLists(ArrayList dest, ArrayList existing);

    String getRootPath(Context context);

    String buildSummary(ArrayList entries);

    String[] getPermissionNames(int flags);
}
