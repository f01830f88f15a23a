/*
 * Receives cancel, confirm, item-selection and path-change events from a picker screen.
 */
package com.oplus.filemanager.picker.controller;

public interface PickerCallback {
    void onCancel();

    void onConfirm();

    void onItemSelected(String position, boolean byUser, Integer triState);

    void onPathChanged(String path);
}
