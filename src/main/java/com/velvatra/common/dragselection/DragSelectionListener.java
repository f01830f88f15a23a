/*
 * Empty marker interface with no methods to implement.
 */
package com.velvatra.common.dragselection;

public interface DragSelectionListener {
}
