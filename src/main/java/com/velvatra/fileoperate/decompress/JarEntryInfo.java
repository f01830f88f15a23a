/*
 * Fills the BaseDecompressFile fields from a commons-compress JarArchiveEntry: size, last-modified
 * time in epoch milliseconds, and path from the entry name, and then calls normalizePath with the
 * entry's directory flag.
 */
package com.velvatra.fileoperate.decompress;

import org.apache.commons.compress.archivers.jar.JarArchiveEntry;

public final class JarEntryInfo extends BaseDecompressFile {

    public JarArchiveEntry jarEntry;

    public JarEntryInfo(JarArchiveEntry jarArchiveEntry) {
        this.jarEntry = jarArchiveEntry;
        // A null entry leaves the inherited fields at their defaults, and getJarEntry then returns
        // null.
        if (jarArchiveEntry != null) {
            setSize(jarArchiveEntry.getSize());
            setDateModified(jarArchiveEntry.getLastModifiedTime().toMillis());
            setPath(jarArchiveEntry.getName());
            normalizePath(jarArchiveEntry.isDirectory());
        }
    }

    public final JarArchiveEntry getJarEntry() {
        return this.jarEntry;
    }
}
