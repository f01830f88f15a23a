/*
 * Declares a single callback that receives two untyped lists, an old one and a new one.
 */
package com.oplus.filemanager.filelabel.controller;

import java.util.List;

public interface FileLabelListener {
    void onLabelsChanged(List oldList, List newList);
}
