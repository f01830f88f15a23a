/*
 * Builds and drives a list popup for choosing a sort type and direction for one category.
 * Construction with a Bundle first resolves state from the arguments and stored preferences
 * (initData), then builds the popup items from that state (setupPopup). A click toggles the
 * selection, persists the choice when saving is on, notifies the SortChangeListener and reports a
 * statistics event. The selected index, direction and sort type are shared fields that the icon
 * and item-building code read.
 */
package app.sort;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.velvatra.common.DrawableResources;
import com.velvatra.common.MyApplication;
import com.velvatra.common.sort.SortMode;
import com.velvatra.common.utils.FeatureUtils;
import com.velvatra.common.utils.FileLogger;
import com.velvatra.common.utils.PreferenceUtils;
import com.velvatra.common.utils.StatisticsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import popup.ListItem;
import popup.ListPopup;

public class SortPopup {
    private static final String LOG_TAG = "SortPopup";

    /**
     * Offset used when the arguments carry no "default_set" value.
     */
    public static int defaultSetValue = 720;

    public Context context;
    public ListPopup popupWindow;
    public SortMode sortMode;
    public SortChangeListener sortListener;
    public int sortType;
    public String categoryMode; //记录当前排序模式 排序持久图key等
    /**
     * saveSort:是否全局保存排序
     */
    public Boolean saveSort;
    /**
     * 是否降序方式
     */
    public boolean descending = true;
    /**
     * 当前选中项
     */
    public int selectedIndex;
    /**
     * popup偏移量
     */
    public int popupOffset;


    /**
     * Order matters: setupPopup builds the items from sortMode and selectedIndex, and only
     * initData sets those.
     */
    public SortPopup(Context context, Bundle args) {
        this.context = context;
        initData(args);
        setupPopup();

    }

    /**
     * Leaves sortMode and popupWindow null, so showPopup only logs and returns until a popup is
     * built.
     */
    public SortPopup(Context contextRef) {
        context = contextRef;
    }

    /**
     * 初始化数据
     */
    public void initData(Bundle args) {
        // With arguments, the category key defaults to the picker or the regular key for 3,
        // depending on "from_picker_page"; the direction comes from "save_desc" when saving is
        // off, and otherwise from stored preferences.
        if (args != null){
            popupOffset = args.getInt("default_set", defaultSetValue);
            if(args.getBoolean("from_picker_page", false)){
                categoryMode = args.getString("record_mode", SortRecordModeFactory.INSTANCE.getPickerCategorySortKey(3));
            }else {
                categoryMode = args.getString("record_mode", SortRecordModeFactory.INSTANCE.getCategorySortKey(3));
            }
            saveSort = args.getBoolean("save_sort", true);
            if(!saveSort){
                descending = args.getBoolean("save_desc", true);
            }else {
                descending = SortPrefs.getSortOrder(categoryMode);
            }
        }else {
            // Without arguments, categoryMode keeps whatever it already holds and saveSort stays
            // unset, which onItemSelected treats as not saving.
            descending = SortPrefs.getSortOrder(categoryMode);
        }

        // The stored sort type is read first so that a temporary type passed by the page can
        // replace it for this popup; initData never writes the temporaries back.
        sortType = SortPrefs.getSortType(context, categoryMode);
        // 读取页面传入的临时排序方式和顺序
        if (args != null) {
            int tempSortType = args.getInt("TEMP_SORT_TYPE", -1);
            int tempDescending = args.getInt("TEMP_SORT_DESC", -1);
            if (tempDescending != -1) {
                // Any value other than -1 counts: 0 means descending and every other value means
                // ascending; for example, 1 gives descending == false.
                descending = (tempDescending == 0);
            }
            if (tempSortType != -1) {
                sortType = tempSortType;
            }
        }
        sortMode = resolveSortMode(categoryMode);

        selectedIndex = resolveIndex(sortMode,args , sortType);
        // popupWindow is still null during construction, so this call has no effect there; it only
        // matters when initData runs again on a popup that is already built.
        updateItemState(selectedIndex);
        FileLogger.debugWithTag(LOG_TAG,
                "initData categoryMode:" + categoryMode
                        + " recordSortMode:" + sortType
                        + " desc:" + descending
                        + " mDefaultItem:" + selectedIndex
                        + " sortMode:" + sortMode);
    }

    /**
     * For the LOCAL_DOCS mode, a temporary type of 10 also forces descending to true, overriding
     * TEMP_SORT_DESC; otherwise the index is simply the position of the recorded type within the
     * mode.
     */
    public final int resolveIndex(SortMode sortMode, Bundle args, int recordSortMode) {
        if (sortMode == SortMode.LOCAL_DOCS && args != null) {
            int sp = args.getInt("TEMP_SORT_TYPE", -1);
            if (sp == 10) {
                descending = true;
                return sortMode.indexOf(10);
            }
        }
        return sortMode.indexOf(recordSortMode);
    }

    /**
     * Checks run in order and the first match wins, so "recycle_bin" is resolved before any
     * factory key test; keys that match nothing fall back to DEFAULT.
     */
    public final SortMode resolveSortMode(String categoryMode) {
        SortMode sortMode = SortMode.DEFAULT;
        if ("recycle_bin".equals(categoryMode)) {
            sortMode = SortMode.RECYCLE_BIN;
        } else if (SortRecordModeFactory.INSTANCE.isCategorySort3(categoryMode) ||
                SortRecordModeFactory.INSTANCE.isPickerCategorySort3(categoryMode)) {
            sortMode = SortMode.LOCAL_DOCS;
        } else if (SortRecordModeFactory.INSTANCE.isCloudFile2052(categoryMode)) {
            sortMode =SortMode.TENCENT_DOCS;
        } else if (SortRecordModeFactory.INSTANCE.isCloudFile2053(categoryMode)) {
            sortMode =SortMode.KINGSOFT_DOCS;
        } else if ("album".equals(categoryMode) || "picker_album".equals(categoryMode)) {
            sortMode = SortMode.ALBUM;
        } else if (SortRecordModeFactory.INSTANCE.isRemoteMacKey(categoryMode)) {
            sortMode = SortMode.REMOTE_MAC;
        }
        return sortMode;
    }

    /**
     * Creates one item per display string of the current mode; only the item at selectedIndex is
     * checked, and if selectedIndex matches no position, no item is checked.
     */
    public final List<ListItem> buildItems() {
        ListItem.ListItemBuilder mListBuilder = new ListItem.ListItemBuilder();
        List<ListItem> items = new ArrayList<>();
        String[] itemText = getSortNames();
        for (int i = 0; i < itemText.length; i++) {
            int ic = getOrderIcon(i);
            ListItem listItem = mListBuilder.reset().setTitle(itemText[i]).setChecked(i == selectedIndex).setIconId(ic).build();
            items.add(listItem);
        }
        return items;
    }

    /**
     * Only the selected row shows a direction arrow (desc or asc); all other rows show the neutral
     * icon.
     */
    public final int getOrderIcon(int i) {
        int ic = DrawableResources.ic_order_default;
        if (i == selectedIndex) {
            if (descending) {
                ic = DrawableResources.ic_order_desc;
            } else {
                ic = DrawableResources.ic_order_asc;
            }
        }
        return ic;
    }

    public final String[] getSortNames(){
        return context.getResources().getStringArray(sortMode.getDisplayId());
    }

    public final void setupPopup() {
        final List<ListItem> list = buildItems();
        popupWindow = new ListPopup(context);

        popupWindow.setItemList(list);
        popupWindow.setDismissTouchOutside(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (sortListener != null) {
                    sortListener.onDismiss();
                }
            }
        });

        // onItemSelected must run before updateItemState, because the icons are recomputed from
        // the selectedIndex and descending values it has just updated.
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemSelected(position);
                updateItemState(position);
            }
        });
    }

    /**
     * Changes the existing item objects in place, then hands the list back to the popup so that it
     * redraws; does nothing before the popup is built.
     */
    public final void updateItemState(int position) {
        if (popupWindow != null) {
            List<ListItem> list = popupWindow.getItemList();
            for (int i = 0; i < list.size(); i++) {
                ListItem item = list.get(i);
                int icon = getOrderIcon(i);
                item.setChecked(i == position);
                item.setIconId(icon);
            }
            popupWindow.setItemList(list);
        }
    }

    public void onItemSelected(int position) {
        toggleSelection(position);
        sortType = sortMode.getSortMode(position);
        // Boolean.TRUE.equals treats an unset saveSort as false. The type is stored under the bare
        // category key and the order under the "_order" key, the same keys SortPrefs reads.
        if (Boolean.TRUE.equals(saveSort)) {
            PreferenceUtils.putValue(
                    "com.velvatra_preferences", categoryMode, sortType);
            SortPrefs.setSortOrder(categoryMode, descending);
        }
        FileLogger.debugWithTag(LOG_TAG, "mCategoryMode:" + categoryMode + "  mRecordSortMode:" + sortType);
        if (sortListener != null) {
            // The listener is notified before the statistics event is built, always with
            // isMainThread set to true.
            sortListener.onSortChanged(true, sortType, descending);
        }

        Map<String, String> map = new HashMap<>();
        // Maps the sort type to a statistics code; for example, 7 gives "1". Types 9, 20 and 99
        // share "0", and unlisted types such as 10 leave the map empty while the event is still
        // reported.
        switch (sortType) {
            case 9:
                map.put("sort", "0");
                break;
            case 7:
                map.put("sort", "1");
                break;
            case 2:
                map.put("sort", "2");
                break;
            case 0:
                map.put("sort", "3");
                break;
            case 20:
            case 99:
                map.put("sort", "0");
                break;
            default:
                break;
        }
        FileLogger.debugWithTag(LOG_TAG, "onItemClick: mRecordSortMode = " + sortType + " desc：" + descending);
        StatisticsUtils.reportMapEvent(MyApplication.getAppContext(), "sort", map);
    }

    /**
     * Tapping the selected row flips the direction; tapping another row selects it and resets to
     * descending. For example, with row 1 descending, tapping 1 gives ascending, and then tapping
     * 2 gives row 2 descending.
     */
    public final boolean toggleSelection(int position) {
        FileLogger.debugWithTag(LOG_TAG, "selectItem position:" + position
                + "select:" + selectedIndex + " desc:" + descending);
        if (position == selectedIndex) {
            descending = !descending;
        } else {
            selectedIndex = position;
            descending = true;
        }
        return descending;
    }

    public void setSortListener(SortChangeListener listener) {
        sortListener = listener;
    }

    public void showPopup(View view) {
        if (popupWindow == null) {
            FileLogger.debugWithTag(LOG_TAG, "showPopUp is null");
            return;
        }
        // Acts as a toggle: a second call while the popup is showing dismisses it instead of
        // showing it again. The offset goes in the first slot of setOffset under right-to-left
        // layout and in the third slot otherwise.
        if (!popupWindow.isShowing()) {
            //Absolute location. 左或者右，无法用偏移量表达
            if (FeatureUtils.isRtl()) {
                popupWindow.setOffset(popupOffset, 0, 0, 0);
            } else {
                popupWindow.setOffset(0, 0, popupOffset, 0);
            }
            popupWindow.show(view);
        } else {
            popupWindow.dismiss();
        }
    }

    /**
     * No-op when the popup was never built or is already hidden.
     */
    public void dismissPopup(){
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean isDescending() {
        return descending;
    }
}
