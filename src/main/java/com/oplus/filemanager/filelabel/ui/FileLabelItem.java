package com.oplus.filemanager.filelabel.ui;

import java.util.List;

import app.base.BaseFileBean;
import app.db.entity.FileLabelEntity;
import app.db.entity.FileLabelMappingEntity;

/**
 * One cell of the label tab's grid. Item types: 0 a label with files, 1 a label without files,
 * 2 one file of the label above it, 3 an empty slot that fills the label's file row. Every cell
 * keeps its label and the label's mapped files.
 */
public class FileLabelItem extends BaseFileBean {
    private final FileLabelEntity labelEntity;
    private int itemType;
    private List<FileLabelMappingEntity> fileEntities;
    private FileLabelMappingEntity fileEntity;

    public FileLabelItem(FileLabelEntity labelEntity) {
        this.labelEntity = labelEntity;
    }

    public FileLabelEntity getLabelEntity() {
        return labelEntity;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /** The item type, under the name the grid reads it by. */
    public int getViewType() {
        return itemType;
    }

    /** The label's files that exist on disk; null when they could not be read. */
    public List<FileLabelMappingEntity> getFileEntities() {
        return fileEntities;
    }

    public void setFileEntities(List<FileLabelMappingEntity> fileEntities) {
        this.fileEntities = fileEntities;
    }

    /** The file a type-2 cell shows. */
    public FileLabelMappingEntity getFileEntity() {
        return fileEntity;
    }

    public void setFileEntity(FileLabelMappingEntity fileEntity) {
        this.fileEntity = fileEntity;
    }

    public int getFileCount() {
        return fileEntities == null ? 0 : fileEntities.size();
    }
}
