// Stand-in for the widget library's popup list entry under the readable name the code uses: the
// popup list entry plus a sub menu of entries, made through its builder.
package popup;

import android.view.View;

import com.garberex.appcompat.poplist.PopupListItem;

import java.util.ArrayList;

public class ListItem extends PopupListItem {

    private ArrayList<ListItem> subMenuItems = new ArrayList<>();

    public ListItem(String title, boolean enable) {
        super(title, enable);
    }

    public ArrayList<ListItem> getSubMenuItems() {
        return subMenuItems;
    }

    public void setSubMenuItems(ArrayList<ListItem> items) {
        subMenuItems = items != null ? items : new ArrayList<>();
    }

    /** The sub menu under the shorter name some callers use. */
    public ArrayList<ListItem> getSubItems() {
        return subMenuItems;
    }

    public boolean hasSubMenu() {
        return !subMenuItems.isEmpty();
    }

    /** The icon under the name some callers use. */
    public int getIconRes() {
        return getIconId();
    }

    public void setIconRes(int iconRes) {
        setIconId(iconRes);
    }

    /** Builds entries one after another: reset() before each clears what the last one set. */
    public static class Builder {
        private String title;
        private String description;
        private int iconId;
        private boolean enable;
        private boolean checked;
        private int groupId;
        private int itemType;
        private View customView;
        private ArrayList<ListItem> subMenuItems;

        public Builder() {
            reset();
        }

        public Builder reset() {
            title = null;
            description = null;
            iconId = 0;
            enable = true;
            checked = false;
            groupId = 0;
            itemType = PopupListItem.TYPE_NORMAL;
            customView = null;
            subMenuItems = null;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setIconId(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public Builder setIsEnable(boolean enable) {
            this.enable = enable;
            return this;
        }

        public Builder setChecked(boolean checked) {
            this.checked = checked;
            return this;
        }

        public Builder setIsChecked(boolean checked) {
            return setChecked(checked);
        }

        public Builder setGroupId(int groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder setItemType(int itemType) {
            this.itemType = itemType;
            return this;
        }

        public Builder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        public Builder setSubMenuItems(ArrayList<ListItem> items) {
            this.subMenuItems = items;
            return this;
        }

        public ListItem build() {
            ListItem item = new ListItem(title, enable);
            item.setDescription(description);
            item.setIconId(iconId);
            item.setChecked(checked);
            item.setGroupId(groupId);
            item.setItemType(itemType);
            item.setCustomView(customView);
            item.setSubMenuItems(subMenuItems);
            return item;
        }
    }

    /** The builder under its longer name. */
    public static class ListItemBuilder extends Builder {
    }
}
