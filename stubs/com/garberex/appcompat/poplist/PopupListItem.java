// Stand-in for the widget library's popup list entry: a title with an optional icon, description and
// check mark, whether it can be tapped, and a group id and item type (2 = a divider or custom view row).
package com.garberex.appcompat.poplist;

import android.view.View;

public class PopupListItem {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_CUSTOM = 2;

    private String title;
    private String description;
    private int iconId;
    private boolean enable;
    private boolean checked;
    private int groupId;
    private int itemType = TYPE_NORMAL;
    private View customView;

    public PopupListItem(String title, boolean enable) {
        this(title, enable, false);
    }

    public PopupListItem(String title, boolean enable, boolean checked) {
        this.title = title;
        this.enable = enable;
        this.checked = checked;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public View getCustomView() {
        return customView;
    }

    public void setCustomView(View customView) {
        this.customView = customView;
    }
}
