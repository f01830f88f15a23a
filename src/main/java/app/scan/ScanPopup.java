/*
 * Drives a popup list where the user picks a scan mode and, through a sub menu on the last entry,
 * a sort field and direction. restoreState has to run before togglePopup: it reads the saved
 * Bundle and the stored scan mode, computes the selected index, creates the ListPopup once and
 * refreshes its checks and icons. Clicks go to onSelect, which updates the selection or sort
 * state, stores the scan mode, notifies the ScanPopupListener and reports a statistics event.
 * refreshPopUpItemsMsg then edits the existing items in place. Dismissal is forwarded to the
 * listener.
 */
package app.scan;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.velvatra.common.DrawableResources;
import com.velvatra.common.FileManagerStringIds;
import com.velvatra.common.MyApplication;
import com.velvatra.common.scan.ScanMode;
import com.velvatra.common.utils.FileLogger;
import com.velvatra.common.utils.FileManagerUtils;
import com.velvatra.common.utils.StatisticsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import yv.CategoryCompressViewModel;

import popup.ListItem;
import popup.ListPopup;

public class ScanPopup {
    /**
     * Used for defaultSet only when a saved Bundle lacks "default_set"; with no Bundle at all,
     * defaultSet stays 0.
     */
    public static int defaultHeight = 720;
    public int defaultSet;
    public Context mContext;
    public ScanPopupListener mListener;
    public ScanMode mScanMode;
    public int mScanModeIndex;
    public int mSelectedScanModeIndex;
    public int recordScanMode;
    public ListPopup showPopUp;
    /**
     * mSortTitle, mSortTypes, sortAscTitle and sortDescTitle are parallel arrays: index i in each
     * refers to the same sort field. mSortTypes holds the code passed to onSortOptionChanged, and
     * 9 pairs with modify time.
     */
    public final int[] mSortTitle = {FileManagerStringIds.modify_time, FileManagerStringIds.sort_by_size, FileManagerStringIds.sort_by_name, FileManagerStringIds.sort_by_type};
    public final int[] mSortTypes = {9, 7, 0, 2};
    /**
     * Flipped when the already selected sort field is picked again; a different field keeps the
     * current direction.
     */
    public boolean mSortDescending = true;
    public final int[] sortAscTitle = {FileManagerStringIds.text_sort_time_asc, FileManagerStringIds.text_sort_size_asc, FileManagerStringIds.text_sort_name_asc, FileManagerStringIds.text_sort_type_asc};
    public final int[] sortDescTitle = {FileManagerStringIds.text_sort_time_desc, FileManagerStringIds.text_sort_size_desc, FileManagerStringIds.text_sort_name_desc, FileManagerStringIds.text_sort_type_desc};
    public int mRecordSortMode = 9;

    public ScanPopup(Context context, Bundle savedInstanceState) {
        this.mContext = context;
    }

    public void setListener(ScanPopupListener listener) {
        this.mListener = listener;
    }

    public void dismissPopup() {
        ListPopup listPopup = this.showPopUp;
        if (listPopup != null && listPopup.isShowing()) {
            this.showPopUp.dismiss();
        }
    }

    /**
     * Shows the popup at view when it is hidden and hides it otherwise. The defaultSet offset goes
     * in the first slot for right-to-left layouts and in the third slot otherwise, so the popup is
     * mirrored. Nothing happens until restoreState has created the popup.
     */
    public void togglePopup(View view) {
        ListPopup listPopup = this.showPopUp;
        if (listPopup == null) {
            FileLogger.debug("ScanPopup", "showPopUp is null");
            return;
        }
        if (!listPopup.isShowing()) {
            if (FileManagerUtils.isRtl()) {
                this.showPopUp.setOffset(this.defaultSet, 0, 0, 0);
            } else {
                this.showPopUp.setOffset(0, 0, this.defaultSet, 0);
            }
            this.showPopUp.show(view);
            return;
        }
        this.showPopUp.dismiss();
    }

    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.defaultSet = savedInstanceState.getInt("default_set", defaultHeight);
        }
        this.recordScanMode = ScanModePrefs.getRecordScanMode(this.mContext);
        if (savedInstanceState != null) {
            int sortType = savedInstanceState.getInt("TEMP_SORT_TYPE", -1);
            this.mSortDescending = savedInstanceState.getBoolean("TEMP_SORT_DESC", this.mSortDescending);
            // -1 means no sort type was saved, which keeps the stored scan mode and the default
            // sort of 9.
            if (sortType != -1) {
                this.mRecordSortMode = sortType;
                this.recordScanMode = sortType;
            }
        }
        this.mScanMode = ScanMode.DEFAULT;
        int order = getScanModeIndex(this.mScanMode, savedInstanceState, this.recordScanMode);
        this.mScanModeIndex = order;
        this.mSelectedScanModeIndex = order;
        // The popup must exist before the refresh, because refreshPopUpItemsMsg returns early when
        // showPopUp is null. Passing -1 refreshes the scan-mode rows rather than the sort sub
        // menu.
        ensurePopupWindow();
        refreshPopUpItemsMsg(-1);
    }

    /**
     * Converts a scan mode value into its list position through ScanMode.indexOf. A saved
     * TEMP_SCAN_TYPE wins only for DEFAULT mode with a Bundle present; otherwise defaultScanMode
     * is used.
     */
    public final int getScanModeIndex(ScanMode scanMode, Bundle mSavedInstanceState, int defaultScanMode) {
        if (scanMode == ScanMode.DEFAULT && mSavedInstanceState != null) {
            return scanMode.indexOf(mSavedInstanceState.getInt("TEMP_SCAN_TYPE", defaultScanMode));
        }
        return scanMode.indexOf(defaultScanMode);
    }

    /**
     * The popup is built only once, so later refreshes keep editing the same item objects.
     */
    public final void ensurePopupWindow() {
        if (this.showPopUp == null) {
            ListPopup listPopupWindow = new ListPopup(this.mContext);
            this.showPopUp = listPopupWindow;
            List<ListItem> items = getPopUpItemsNew();
            this.showPopUp.setItemList(items);
            this.showPopUp.setDismissTouchOutside(true);
            this.showPopUp.setOnDismissListener(() -> onPopupDismiss());
            this.showPopUp.setOnItemClickListener((adapterView, view, position, id) -> onPopupItemClick(adapterView, view, position, id));
            this.showPopUp.setSubMenuClickListener((adapterView, view, position, id) -> onSubMenuItemClick(adapterView, view, position, id));
        }
    }

    /**
     * index must be a valid position in mSortTypes, 0 to 3.
     */
    public final boolean isSelectedSortType(int index) {
        return this.mSortTypes[index] == this.mRecordSortMode;
    }

    public final void onPopupDismiss() {
        ScanPopupListener listener = this.mListener;
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public final void onPopupItemClick(AdapterView adapterView, View view, int i, long l) {
        // items that carry a sub menu are handled by the sub menu listener
        if (this.showPopUp.getItemList().get(i).hasSubMenu()) {
            return;
        }
        onSelect(i, false);
        refreshPopUpItemsMsg(-1);
    }

    public final void onSubMenuItemClick(AdapterView adapterView, View view, int i, long l) {
        onSelect(i, true);
        // The sort row sits at index typeStr.length, not length - 1, because a divider is inserted
        // before it. With three names the items are name0, name1, divider, name2, so the sort row
        // is at 3.
        refreshPopUpItemsMsg(getTypeStr().length);
    }

    /**
     * Group ids start at 10000. At the last name the counter becomes 10001 for the divider and
     * then 10002 for the sort row. With three names: name0 and name1 get 10000, the divider 10001
     * and name2 10002.
     */
    public final List<ListItem> getPopUpItemsNew() {
        ListItem.ListItemBuilder builder = new ListItem.ListItemBuilder();
        ArrayList arrayList = new ArrayList();
        String[] typeStr = getTypeStr();
        int codeCount = 10000;
        for (int i = 0; i < typeStr.length; i++) {
            if (i >= typeStr.length - 1) {
                codeCount++;
            }
            // the last entry holds the sort options and is preceded by a divider
            if (i == typeStr.length - 1) {
                arrayList.add(builder.reset().setGroupId(codeCount).setItemType(2).setCustomView(new View(this.mContext)).build());
                codeCount++;
            }
            arrayList.add(builder.reset().setTitle(typeStr[i]).setDescription(i == typeStr.length - 1 ? getSortTitle() : null).setChecked(i == this.mSelectedScanModeIndex).setIconId(getMsgIcon(i)).setSubMenuItems(getSortTypes(i, typeStr.length)).setGroupId(codeCount).build());
        }
        return arrayList;
    }

    /**
     * Returns the ascending or descending label for the selected sort field, or null when
     * mRecordSortMode matches no entry in mSortTypes.
     */
    public final String getSortTitle() {
        int index = 0;
        while (true) {
            int[] iArr = this.mSortTypes;
            if (index < iArr.length) {
                if (isSelectedSortType(index)) {
                    return this.mContext.getString(this.mSortDescending ? this.sortDescTitle[index] : this.sortAscTitle[index]);
                }
                index++;
            } else {
                return null;
            }
        }
    }

    /**
     * Only the selected sort field gets a direction icon; every other entry gets 0.
     */
    public final int getOrderIcon(int position) {
        if (this.mRecordSortMode == this.mSortTypes[position]) {
            return this.mSortDescending ? DrawableResources.ic_order_desc : DrawableResources.ic_order_asc;
        }
        return 0;
    }

    /**
     * Only the last scan-mode entry gets sort sub items; every other position gets an empty list.
     */
    public final ArrayList<ListItem> getSortTypes(int position, int length) {
        ArrayList<ListItem> arrayList = new ArrayList<>();
        if (position == length - 1) {
            ListItem.ListItemBuilder builder = new ListItem.ListItemBuilder();
            for (int i = 0; i < this.mSortTitle.length; i++) {
                arrayList.add(builder.reset().setTitle(this.mContext.getString(this.mSortTitle[i])).setChecked(this.mRecordSortMode == this.mSortTypes[i]).setIconId(getOrderIcon(i)).build());
            }
        }
        return arrayList;
    }

    public final String[] getTypeStr() {
        return this.mContext.getResources().getStringArray(this.mScanMode.getDisplayId());
    }

    /**
     * The selected row gets the checkbox icon first; otherwise position 2 gets the descending icon
     * and the rest get the default one.
     */
    public final int getMsgIcon(int i) {
        int msgIcon = DrawableResources.ic_order_default;
        if (i == this.mSelectedScanModeIndex) {
            return CategoryCompressViewModel.coui_menu_ic_checkbox_selected;
        }
        if (i == 2) {
            return DrawableResources.icon_sort_desc;
        }
        return msgIcon;
    }

    public void onSelect(int selectedPosition, boolean isSort) {
        int i;
        if (!isSort) {
            // Any entry other than the last becomes the selection, and it is stored as mode 1 for
            // position 0 and mode 2 for any other position.
            if (selectedPosition != getTypeStr().length - 1) {
                this.mSelectedScanModeIndex = selectedPosition;
                if (selectedPosition == 0) {
                    i = 1;
                } else {
                    i = 2;
                }
                ScanModePrefs.setRecordScanMode(this.mContext, i);
            } else {
                // The last entry, the sort row, leaves the selection and the stored mode
                // unchanged; it only sets recordScanMode from ScanMode and reports mode 1.
                int scanModeIndex = this.mScanMode.getScanMode(selectedPosition);
                this.recordScanMode = scanModeIndex;
                i = 1;
            }
            if (this.mListener != null) {
                this.mListener.onScanModeChanged(true, i);
            }
        } else {
            int i2 = this.mRecordSortMode;
            int[] iArr = this.mSortTypes;
            // Picking the current field again flips the direction. For example, with time selected
            // and descending, tapping time makes it ascending, while tapping size switches to size
            // and stays descending.
            if (i2 == iArr[selectedPosition]) {
                this.mSortDescending = !this.mSortDescending;
            } else {
                this.mRecordSortMode = iArr[selectedPosition];
            }
            this.mListener.onSortOptionChanged(true, this.mRecordSortMode, this.mSortDescending);
        }
        FileLogger.debug("ScanPopup", "mScanMode:" + this.mScanMode + "  mRecordSortMode:" + this.recordScanMode);
        HashMap hashMap = new HashMap();
        int i3 = this.recordScanMode;
        // The event map is filled only for recorded modes 1, 2 and 3; any other value reports an
        // empty map.
        if (i3 == 1 || i3 == 2 || i3 == 3) {
            hashMap.put("picker_more", "" + this.recordScanMode);
        }
        StatisticsUtils.reportMapEvent(MyApplication.getContext(), "picker_more", hashMap);
    }

    /**
     * A valid sortPosition updates only that row's description and its sub items. Otherwise (for
     * example -1), each top-level row, including the divider, gets its check and icon recomputed.
     */
    public final void refreshPopUpItemsMsg(int sortPosition) {
        ListPopup listPopup = this.showPopUp;
        if (listPopup == null) {
            return;
        }
        List<ListItem> list = listPopup.getItemList();
        if (list == null) {
            return;
        }
        if (list.isEmpty()) {
            return;
        }
        if (sortPosition >= 0 && list.size() > sortPosition) {
            list.get(sortPosition).setDescription(getSortTitle());
            ArrayList<ListItem> items = list.get(sortPosition).getSubMenuItems();
            // Sub items are matched to mSortTypes by index, so they must stay in mSortTitle order.
            for (int i = 0; i < items.size(); i++) {
                ListItem item = items.get(i);
                item.setChecked(this.mRecordSortMode == this.mSortTypes[i]);
                item.setIconId(getOrderIcon(i));
            }
        } else {
            for (int i2 = 0; i2 < list.size(); i2++) {
                ListItem item2 = list.get(i2);
                int msgIcon = getMsgIcon(i2);
                item2.setChecked(i2 == this.mSelectedScanModeIndex);
                item2.setIconId(msgIcon);
            }
        }
        this.showPopUp.setItemList(list);
    }
}
