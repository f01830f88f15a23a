package filemanager.category;

import android.graphics.drawable.Drawable;

/**
 * 文件分类中心使用的分类条目实体。
 */
public class CategoryItem implements Comparable<Object> {

    /** 条目类型。 */
    public Integer type;
    /** 用于展示的标题。 */
    public String name;
    /** 当前关联的路径。 */
    public String path;
    /**
     * The size fields are long, so byte counts past 2 GB do not overflow.
     */
    public int count;
    public long totalSize;
    public long freeSize;
    /** 展示时使用的图标，可为空。 */
    public Drawable icon;
    /**
     * Starts at 0 unless a constructor or setter assigns it.
     */
    public int displayType;
    public int position;
    /** 是否可见。 */
    public boolean visible = true;
    /** 排序键，用于 compareTo。 */
    public Integer sortKey;
    public int flags;
    public boolean selected;
    /** 与该项关联的应用包名。 */
    public String packageName;
    public Integer sortIndex;

    public String hint;

    public int rank;

    public String subtitle;

    /**
     * Zero until set.
     */
    public long duration = 0L;

    public String[] filePaths;

    public String summary;

    public int progress;

    /** Title string resource of an entry named by a resource (the cloud document entries). */
    public int titleResId;

    /** Folder a source page opens at when another app asked to jump into it. */
    public String jumpPath;
    /** Tags compared when the side list decides whether a row changed. */
    public java.util.List<String> tags;

    public CategoryItem() {
    }

    /**
     * path, count, packageName and the other extra fields keep their defaults here.
     */
    public CategoryItem(Integer categoryType,
                        String name,
                        int displayType,
                        long totalSize,
                        long freeSize,
                        Drawable icon,
                        Integer sortKey) {
        this.type = categoryType;
        this.name = name;
        this.displayType = displayType;
        this.totalSize = totalSize;
        this.freeSize = freeSize;
        this.icon = icon;
        this.sortKey = sortKey;
    }

    public CategoryItem(Integer categoryType,
                        String name,
                        int displayType,
                        long totalSize,
                        long freeSize,
                        Drawable icon,
                        Integer sortKey,
                        int flags) {
        // Delegates first so flags is the only field this overload adds.
        this(categoryType, name, displayType, totalSize, freeSize, icon, sortKey);
        this.flags = flags;
    }

    // ------------------------------------------------------------------ //
    //  Setter
    // ------------------------------------------------------------------ //

    public void setType(Integer type) { this.type = type; }
    public void setName(String name) { this.name = name; }
    public void setPath(String path) { this.path = path; }
    public void setDisplayType(int displayType) { this.displayType = displayType; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public void setCount(int count) { this.count = count; }
    public void setPosition(int position) { this.position = position; }
    public void setTotalSize(long totalSize) { this.totalSize = totalSize; }
    public void setFreeSize(long freeSize) { this.freeSize = freeSize; }
    public void setSortKey(Integer sortKey) { this.sortKey = sortKey; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void setSortIndex(Integer sortIndex) { this.sortIndex = sortIndex; }
    public void setSelected(boolean isSelect) { this.selected = isSelect; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public void setHint(String hint) { this.hint = hint; }
    public void setFilePaths(String[] filePaths) { this.filePaths = filePaths; }
    public void setSummary(String summary) { this.summary = summary; }
    public void setProgress(int progress) { this.progress = progress; }
    public void setRank(int rank) { this.rank = rank; }
    public void setDuration(long duration) { this.duration = duration; }

    /** The category type under the name the view models and adapters read. */
    public void setItemType(Integer itemType) { this.type = itemType; }
    /** A super app entry's place among the others is kept in position. */
    public void setOrder(int order) { this.position = order; }
    /** Whether a super app entry is switched on for the home page; kept in visible. */
    public void setSwitchOn(boolean switchOn) { this.visible = switchOn; }
    public void setSortWeight(int sortWeight) { this.sortIndex = sortWeight; }

    // ------------------------------------------------------------------ //
    //  Getter
    // ------------------------------------------------------------------ //

    public int getRank() { return rank; }
    public String getHint() { return hint; }
    public Integer getType() { return type; }
    public String getName() { return name; }
    public String getPath() { return path; }
    public int getDisplayType() { return displayType; }
    public String getPackageName() { return packageName; }
    public int getCount() { return count; }
    public int getPosition() { return position; }
    public long getTotalSize() { return totalSize; }
    public long getFreeSize() { return freeSize; }
    public Drawable getIcon() { return icon; }
    public Integer getSortKey() { return sortKey; }
    public boolean isVisible() { return visible; }
    public boolean isSelected() { return selected; }
    public String getSubtitle() { return subtitle; }
    public String[] getFilePaths() { return filePaths; }
    public String getSummary() { return summary; }
    public int getProgress() { return progress; }
    public long getDuration() { return duration; }
    public Integer getItemType() { return type; }
    public int getOrder() { return position; }
    public boolean isSwitchOn() { return visible; }

    // The side navigation and the source pages read these fields under their own names.
    public int getTitleResId() { return titleResId; }
    public void setTitleResId(int titleResId) { this.titleResId = titleResId; }
    public String getTitle() { return name; }
    public void setTitle(String title) { this.name = title; }
    /** The icon resource is held in displayType (see the constructors). */
    public int getIconRes() { return displayType; }
    public void setIconRes(int iconRes) { this.displayType = iconRes; }
    public String getFilePath() { return path; }
    public String[] getFileList() { return filePaths; }
    public void setFileList(String[] fileList) { this.filePaths = fileList; }
    public String[] getSuperPathList() { return filePaths; }
    public String getJumpPath() { return jumpPath; }
    public void setJumpPath(String jumpPath) { this.jumpPath = jumpPath; }
    /** Shortcut folders keep their database row id in duration. */
    public long getDbId() { return duration; }
    /** Sources from 3000001 and shortcut folders from 4000001 are typed by their sort index in the side list. */
    public int getSideCategoryType() { return getSortIndex(); }
    /** Every source has its row in the side list, which shows switched-off ones only while it is edited. */
    public boolean isShowInSide() { return true; }

    /**
     * An unset index reads as 0, so an unset item sorts with one whose index is 0.
     */
    public Integer getSortIndex() {
        return sortIndex != null ? sortIndex : 0;
    }

    @Override
    public String toString() {
        // The label MainCategoryItemsBean differs from the class name; log searches must use it.
        return "MainCategoryItemsBean{"
                + "mItemType=" + type
                + ", mName='" + name + '\''
                + ", mPath='" + path + '\''
                + ", mIsShow='" + visible + '\''
                + ", mPackageName='" + packageName + '\''
                + '}';
    }

    /**
     * 按 sortKey 升序比较：相等时返回 0，未设置 sortKey 的条目排在最前。
     */
    @Override
    public int compareTo(Object obj) {
        // The cast throws ClassCastException for any object that is not a CategoryItem.
        Integer otherSortKey = ((CategoryItem) obj).getSortKey();
        Integer thisSortKey = this.getSortKey();
        // Equal keys give 0; an item without a sort key sorts before one that has it.
        if (thisSortKey == null || otherSortKey == null) {
            return thisSortKey == otherSortKey ? 0 : (thisSortKey == null ? -1 : 1);
        }
        return Integer.compare(thisSortKey.intValue(), otherSortKey.intValue());
    }
}
