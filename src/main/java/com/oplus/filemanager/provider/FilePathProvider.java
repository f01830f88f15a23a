/*
 * Uses the androidx FileProvider behaviour unchanged under its own class name.
 */
package com.oplus.filemanager.provider;

import androidx.core.content.FileProvider;

public final class FilePathProvider extends FileProvider {
}
