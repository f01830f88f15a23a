/*
 * Reads slices of a content file held open as an AssetFileDescriptor. Each readFileSlice call
 * opens a fresh stream on the descriptor and does a positional channel read into the caller's
 * buffer. close releases the descriptor and only logs a failure.
 */
package com.heytap.cloudkit.libsync.io.file;

import android.content.res.AssetFileDescriptor;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import app.logging.Logger2;

public class ContentFileReadSlice implements IReadFileSlice {
    private static final String TAG = "ContentFileReadSlice";

    private AssetFileDescriptor parcelFileDescriptor = null;

    public ContentFileReadSlice(AssetFileDescriptor afd) {

        parcelFileDescriptor = afd;
    }

    @Override
    public void close() {
        if (parcelFileDescriptor != null) {
            try {
                parcelFileDescriptor.close();
            } catch (Exception e) {
                Logger2.error(TAG, "readFdSlice parcelFileDescriptor.close exception " + e.getMessage());
            }
        }
    }

    @Override
    public byte[] readFileSlice(long offset, byte[] buff) throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {
            FileChannel fileChannel = fileInputStream.getChannel();
            long fileSize = fileChannel.size();
            // An empty file is treated as not found before any read.
            if (fileSize == 0) {
                throw new FileNotFoundException("readFdSlice fileSize = 0 ${IOLogUtil.getFileLog(fileTransferTaskEntity!!)}");
            }
            ByteBuffer byteBuffer = ByteBuffer.wrap(buff);
            // A positional read fills at most buff.length bytes starting at offset and ignores the
            // channel's current position; -1 means offset is at or past the end.
            long length = fileChannel.read(byteBuffer, offset);
            if (length < 0) {
                throw new FileNotFoundException("readFdSlice fileChannel file read < 0.");
            }
            // The wrapped buffer shares buff's array, so the caller's own array is returned; bytes
            // past what was read keep their earlier contents.
            return byteBuffer.array();
        }
    }

}
