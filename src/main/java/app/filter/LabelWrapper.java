package app.filter;

import java.util.List;

import app.db.entity.FileLabelEntity;
import app.db.entity.FileLabelMappingEntity;

/**
 * A label of the side navigation with the mapped files it still shows (visible and present on
 * disk); items stays null when the label's mappings could not be read.
 */
public class LabelWrapper {
    private final FileLabelEntity label;
    private List<FileLabelMappingEntity> items;

    public LabelWrapper(FileLabelEntity label) {
        this.label = label;
    }

    public FileLabelEntity getLabel() {
        return label;
    }

    public List<FileLabelMappingEntity> getItems() {
        return items;
    }

    public void setItems(List<FileLabelMappingEntity> items) {
        this.items = items;
    }

    public String getName() {
        return label.getLabelName();
    }

    public int getFileCount() {
        return items == null ? 0 : items.size();
    }
}
