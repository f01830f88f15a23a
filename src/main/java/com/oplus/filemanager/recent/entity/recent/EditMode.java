/*
 * Enumerates four edit states as plain constants with no attached behavior.
 */
package com.oplus.filemanager.recent.entity.recent;

public enum EditMode {
    NORMAL,
    SELECTED,
    SELECTED_ALL,
    UN_SELECT_ALL,
}
