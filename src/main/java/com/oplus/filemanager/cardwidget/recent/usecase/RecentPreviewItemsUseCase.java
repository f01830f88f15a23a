/*
 * Assembles the range list for the preview. The "all" entry (code 1003) comes first, then the six
 * category entries, then whatever GetSuperAppItemUseCase.invoke returns, all appended in that
 * order to one new list.
 */
package com.oplus.filemanager.cardwidget.recent.usecase;

import com.velvatra.common.FileManagerStringIds;
import com.velvatra.common.utils.ResourceUtils2;
import com.oplus.filemanager.cardwidget.recent.data.RecentPreviewItem;

import java.util.ArrayList;

public final class RecentPreviewItemsUseCase {
    public ArrayList<RecentPreviewItem> getPreviewItems() {
        ArrayList<RecentPreviewItem> selectCategoryItems = new ArrayList<>();
        RecentPreviewItem allItem = new RecentPreviewItem(
                1003,
                ResourceUtils2.getString(FileManagerStringIds.recent_file_card_select_range_all_item));

        selectCategoryItems.add(allItem);

        // selectCategoryItems holds only the "all" entry. Copying it into filterItems first keeps
        // that entry at index 0, ahead of the category and app entries added below.
        ArrayList<RecentPreviewItem> filterItems = new ArrayList<>();
        filterItems.addAll(selectCategoryItems);
        // 添加系统类型
        CategoryPreviewItemsUseCase categoryPreviewItemsUseCase = new CategoryPreviewItemsUseCase();
        filterItems.addAll(categoryPreviewItemsUseCase.getCategoryItems());
        // 添加应用类型
        GetSuperAppItemUseCase superAppUseCase = new GetSuperAppItemUseCase();
        filterItems.addAll(superAppUseCase.invoke());
        return filterItems;
    }
}
