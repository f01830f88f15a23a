/*
 * Builds a new sidebar entry on each call, either for adding a label or for adding a fast folder,
 * each with a localized name and the add icon; the singleton keeps no state.
 */
package app.sidebar;

import com.velvatra.common.FileManagerStringIds;
import com.velvatra.common.utils.ResourceUtils2;

import app.res.DrawableResources;

import filemanager.category.CategoryItem;

public final class CategoryItemFactory {
    public static final CategoryItemFactory INSTANCE = new CategoryItemFactory();

    public final SideCategory newFolderItem() {
        // Type 1017 marks the new-label entry, and 1016 marks the fast-folder entries.
        SideCategory item = new SideCategory(1017, 2);
        item.setName(ResourceUtils2.getStringRes(FileManagerStringIds.create_label));
        item.setItemCount(DrawableResources.ic_category_add);
        return item;
    }

    public final CategoryItem fastFolderItem() {
        CategoryItem item = new CategoryItem();
        // The same value 1016 serves as both type and sort index, so this entry sorts by its type
        // number.
        Integer type = 1016;
        item.setType(type);
        item.setSortIndex(type);
        item.setName(ResourceUtils2.getStringRes(FileManagerStringIds.string_add_fast_folder));
        item.setDisplayType(DrawableResources.ic_category_add);
        return item;
    }

    /**
     * Uses the same type, name and icon as fastFolderItem, but builds a SideCategory the way
     * newFolderItem does.
     */
    public final SideCategory addFastFolderItem() {
        SideCategory item = new SideCategory(1016, 2);
        item.setName(ResourceUtils2.getStringRes(FileManagerStringIds.string_add_fast_folder));
        item.setItemCount(DrawableResources.ic_category_add);
        return item;
    }
}
