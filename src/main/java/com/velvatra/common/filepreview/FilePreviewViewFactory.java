/*
 * Supplies FilePreviewView instances through a single create method.
 */
package com.velvatra.common.filepreview;

public interface FilePreviewViewFactory {
    FilePreviewView create();
}
