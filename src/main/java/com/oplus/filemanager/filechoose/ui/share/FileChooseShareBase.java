/*
 * Declares an empty abstract class that defines no fields or methods of its own.
 */
package com.oplus.filemanager.filechoose.ui.share;

public abstract class FileChooseShareBase {
}
