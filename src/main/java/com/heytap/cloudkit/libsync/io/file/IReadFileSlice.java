package com.heytap.cloudkit.libsync.io.file;

import java.io.IOException;

/**
 * Reads the slices of a file that is being uploaded; close() releases the file.
 */
public interface IReadFileSlice {
    byte[] readFileSlice(long offset, byte[] buff) throws IOException;

    void close();
}
