/*
 * Fills the BaseDecompressFile fields from either a zip4j FileHeader or a java.util.zip ZipEntry:
 * size, last-modified time in epoch milliseconds, and path from the entry name, and then calls
 * normalizePath with the directory flag. Each instance keeps whichever source it was built from,
 * and the other getter returns null.
 */
package com.velvatra.fileoperate.decompress;

import java.nio.file.attribute.FileTime;
import java.util.zip.ZipEntry;

import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.util.Zip4jUtil;

public final class ZipEntryInfo extends BaseDecompressFile {

    public ZipEntry zipEntry;

    public FileHeader zipHeader;

    public ZipEntryInfo(FileHeader fileHeader) {
        this.zipHeader = fileHeader;
        if (fileHeader != null) {
            setSize(fileHeader.getUncompressedSize());
            // zip4j stores the modified time in DOS format, so it is converted to epoch
            // milliseconds first.
            setDateModified(Zip4jUtil.dosToExtendedEpochTme(fileHeader.getLastModifiedTime()));
            setPath(fileHeader.getFileName());
            normalizePath(fileHeader.isDirectory());
        }
    }

    public final ZipEntry getZipEntry() {
        return this.zipEntry;
    }

    public final FileHeader getZipHeader() {
        return this.zipHeader;
    }

    public ZipEntryInfo(ZipEntry zipEntry) {
        // Chaining with a null header skips the header block, leaves zipHeader null, and lets the
        // ZipEntry supply the fields.
        this((FileHeader) null);
        if (zipEntry != null) {
            setSize(zipEntry.getSize());
            FileTime lastModifiedTime = zipEntry.getLastModifiedTime();
            // An entry without a modification time records 0.
            setDateModified(lastModifiedTime != null ? lastModifiedTime.toMillis() : 0L);
            setPath(zipEntry.getName());
            normalizePath(zipEntry.isDirectory());
        }
        this.zipEntry = zipEntry;
    }
}
