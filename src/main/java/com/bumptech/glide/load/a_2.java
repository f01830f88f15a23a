/*
 * Picks the ImageType and orientation for a source by offering it to each ImageHeaderParser in
 * list order. Sources are a file descriptor from a ParcelFileDescriptorRewinder, an InputStream,
 * or a ByteBuffer. Each entry point wraps its source in an h_2 or g_2 callback that runs one
 * parser and then restores the source, and h or d walk the list and stop at the first answer.
 * UNKNOWN and -1 mean no parser recognised the data.
 */
package com.bumptech.glide.load;

import streams.CloudRequestUtil;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import buffers.DocumentDownloadDispatcher;
import pools.BaseListAdapter;

public abstract class a_2 {

    /**
     * Runs one parser's type check on a source that the implementation captures.
     */
    public interface h_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Orientation counterpart of h_2, where -1 means no answer.
     */
    public interface g_2 {
        int a(ImageHeaderParser parser) throws IOException;
    }

    public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder,
                                                final BaseListAdapter byteArrayPool) throws IOException {
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                ImageHeaderParser.ImageType result;
                // Starts null so finally skips release when opening the FileInputStream or the
                // wrapper throws; each parser gets a fresh stream.
                CloudRequestUtil is = null;
                try {
                    is = new CloudRequestUtil(new FileInputStream(rewinder.a()
                            .getFileDescriptor()), byteArrayPool);
                    result = parser.c(is);
                } finally {
                    if (is != null) {
                        is.release();
                    }
                    // Called after every attempt, whether c returned or threw; its result is
                    // discarded.
                    rewinder.a();
                }
                return result;
            }
        });
    }

    public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> parsers,
                                                InputStream is, final BaseListAdapter byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        // When the stream cannot mark, the mark and every reset below act on the wrapper, not on
        // the caller's stream.
        if (!is.markSupported()) {
            // 如果不支持mark，需要转换一层
            is = new CloudRequestUtil(is, byteArrayPool);
        }
        // Mark the current position in the stream.
        is.mark(5242880);

        // A final copy is needed because the anonymous callback can capture only an effectively
        // final variable, and is may have been reassigned.
        final InputStream finalIs = is;
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                // Because reset runs in finally, every parser starts at the marked position;
                // reading past the mark limit can make reset throw, which ends the search.
                try {
                    return parser.c(finalIs);
                } finally {
                    // Go back to the previous position in the stream.
                    finalIs.reset();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType g(List<ImageHeaderParser> parsers,
                                                final ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.b(buffer);
                } finally {
                    // Runs even when b throws, before the next parser gets the same buffer.
                    DocumentDownloadDispatcher.rewind(buffer);
                }
            }
        });
    }

    /**
     * Returns the first non-UNKNOWN type: if the first parser says UNKNOWN and the second gives a
     * real type, the second wins and the third is never called. An empty list gives UNKNOWN, and
     * an IOException from a parser stops the loop and propagates.
     */
    public static ImageHeaderParser.ImageType h(List<ImageHeaderParser> parsers,
                                                h_2 parser) throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            final ImageHeaderParser.ImageType type = parser.a(parsers.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Like e, opens a fresh wrapped stream for each parser, and also passes the pool on to the
     * parser.
     */
    public static int a(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder,
                        final BaseListAdapter byteArrayPool) throws IOException {
        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                int result = -1;
                CloudRequestUtil is = null;
                try {
                    is = new CloudRequestUtil(new FileInputStream(rewinder.a()
                            .getFileDescriptor()), byteArrayPool);
                    result = parser.d(is, byteArrayPool);
                } finally {
                    if (is != null) {
                        is.release();
                    }
                    rewinder.a();
                }
                return result;
            }
        });
    }

    /**
     * Same mark-and-reset scheme as f, but a null stream yields -1.
     */
    public static int b(List<ImageHeaderParser> parsers, InputStream is,
                        final BaseListAdapter byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }

        if (!is.markSupported()) {
            // 如果不支持mark，需要转换一层
            is = new CloudRequestUtil(is, byteArrayPool);
        }

        // Mark the current position in the stream.
        is.mark(5242880);

        final InputStream finalIs = is;
        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.d(finalIs, byteArrayPool);
                } finally {
                    // Go back to the previous position in the stream.
                    finalIs.reset();
                }
            }
        });
    }

    public static int c(List<ImageHeaderParser> parsers,
                        final ByteBuffer buffer, final BaseListAdapter byteArrayPool)
            throws IOException {
        if (buffer == null) {
            return -1;
        }

        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.a(buffer, byteArrayPool);
                } finally {
                    DocumentDownloadDispatcher.rewind(buffer);
                }
            }
        });
    }

    /**
     * Only -1 is skipped, so 0 or even -2 ends the search; an empty list or all -1 answers give
     * -1.
     */
    public static int d(List<ImageHeaderParser> parsers,
                        g_2 parser) throws IOException {
        for (int i = 0, size = parsers.size(); i < size; i++) {
            final int orientation = parser.a(parsers.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }
}
