/*
 * Describes what the file category module offers to others, and extends FragmentNavigator for page
 * navigation. It covers setting up categories from the Application and listing category ids and
 * items, recent items and super app items. It also opens super app fragments from normal and
 * picker flows, checks storage permissions, and filters paths into collections. Per-type lookups
 * give the order, title resource, icon resource and color of a category type.
 */
package filemanager.category;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.SparseArray;

import app.lifecycle.FragmentNavigator;

import com.velvatra.common.filepreview.FilePreviewView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件分类模块对外提供的接口。
 */
public interface FileCategoryProvider extends FragmentNavigator {

    void initCategories(Application app);

    int[] getCategoryIds();

    void startSuperAppFragment(Activity activity, CategoryItem item);

    void onItemClick(Activity activity, CategoryItem item);

    void startPickerSuperAppFragment(Activity activity, CategoryItem item);

    int getSuperDirDepth(CategoryItem item);

    boolean hasStoragePermission(Context context);

    String[] getPermissions(Activity activity);

    /**
     * Returns a raw List, so callers must cast its elements themselves, as CategoryItem is the
     * type used by the other methods.
     */
    List getCategoryList(Context context);

    /**
     * Whether a file under an ignored category path stays out of the recent list: true unless it
     * lies in one of the given source apps' folders.
     */
    boolean isFileIgnored(String path, Context context, List categoryItems);

    ArrayList getRecentItems(Context context);

    ArrayList getSuperAppItems();

    boolean addItemIfValid(String currentPath, Context context, List out);

    boolean filterAndCollect(Context context, int baseType,
                             String baseName, String basePath,
                             SparseArray result,
                             List allPaths);

    String[] getCurrentPaths(FilePreviewView gridView);

    /**
     * These four lookups each map a category type to one display attribute, so an implementation
     * keeps them consistent for the same type.
     */
    int getOrderForType(int categoryType);
    int getTitleResForType(int categoryType);
    int getIconResForType(int categoryType);
    int getColorForType(int categoryType);
}
