/*
 * Collects written bytes in an in-memory okio Buffer and caps how many the byte-array, ByteString,
 * ByteBuffer, Buffer and Source writes may add at limit, cutting off the excess instead of
 * failing. Those paths either route through write(byte[], int, int) or work out the room left as
 * limit minus the current buffer size before copying, so a write that meets a full buffer adds
 * nothing. Source input is pulled by readFrom in chunks of at most 4096 bytes. The other
 * BufferedSink methods hand their arguments straight to the buffer, and buffer() and getBuffer()
 * return the same Buffer to read the result from.
 */
package io.buffer;

import java.nio.ByteBuffer;

import okio.ByteString;

import okio.Timeout;
import okio.Buffer;
import okio.BufferedSink;
import okio.Source;

/**
 * A {@link BufferedSink} that range limits write operation of a {@link Buffer buffer}.
 * Every operation will constraint count argument with remaining length in the buffer. If it
 * overflows the length of the buffer, it will be replaced with available count. This guarantees
 * that the write operation always success. But it will truncate bytes to the specified limit if it
 * overflows.
 */
public class LimitedSink implements BufferedSink {

    /**
     * Holds each byte accepted so far; the room left for the limited writes is measured against
     * its size.
     */
    public final Buffer buffer;
    /**
     * Upper bound on buffer size for the limited write paths, checked before each copy rather than
     * once at construction.
     */
    public final int limit;

    public LimitedSink(final int limit) {
        this.buffer = new Buffer();
        this.limit = limit;
    }

    @Override
    public long writeAll(final Source source) throws java.io.IOException {
        // Passes limit as the byte count, and readFrom shrinks it to the room left; the return
        // value is the whole buffer size, which includes bytes written before this call.
        readFrom(source, limit);
        return buffer.size();
    }

    @Override
    public BufferedSink writeUtf8(final String string) {
        buffer.writeUtf8(string);
        return this;
    }

    @Override
    public BufferedSink writeLong(final long v) {
        buffer.writeLong(v);
        return this;
    }

    @Override
    public BufferedSink writeUtf8(final String string, final int beginIndex, final int endIndex) {
        buffer.writeUtf8(string, beginIndex, endIndex);
        return this;
    }

    @Override
    public BufferedSink write(final ByteString byteString) {
        // Goes through the byte-array path so a ByteString is trimmed to the room left in the same
        // way as a byte array.
        this.write(byteString.toByteArray());
        return this;
    }

    public BufferedSink readFrom(final Source source,
                                            final long byteCount) throws java.io.IOException {
        // The read target is the smaller of the request and the space under the limit; e.g. limit
        // 10000, empty buffer and byteCount 20000 give 10000, read as 4096, 4096 and 1808.
        long sourceBytesRemaining = Math.min(byteCount, limit - buffer.size());
        long sourceReadCount = Math.min(sourceBytesRemaining, 4096L);

        for (long totalRead = 0L; totalRead < sourceBytesRemaining; ) {
            // never request more than what is left below the limit
            final long bytesRead = source.read(buffer, Math.min(sourceReadCount, sourceBytesRemaining - totalRead));
            // -1 means the source is exhausted, so fewer bytes than the target may end up
            // buffered.
            if (bytesRead == -1L) {
                break;
            }
            totalRead += bytesRead;
        }
        return this;
    }

    @Override
    public BufferedSink write(final byte[] byteString) {
        write(byteString, 0, byteString.length);
        return this;
    }

    @Override
    public BufferedSink write(final byte[] byteString, final int beginIndex, final int byteCount) {
        // A buffer already at or past the limit gives a count of zero or less and the write is
        // skipped; e.g. limit 10, size 7 and byteCount 5 give count 3, keeping bytes beginIndex to
        // beginIndex+2.
        final int remaining = (int) (limit - buffer.size());
        final int count = Math.min(byteCount, remaining);
        if (count > 0) {
            buffer.write(byteString, beginIndex, count);
        }
        return this;
    }

    @Override
    public Buffer buffer() {
        return buffer;
    }

    @Override
    public void close() {
        buffer.close();
    }

    @Override
    public BufferedSink writeLongLe(final long v) {
        buffer.writeLongLe(v);
        return this;
    }

    @Override
    public void flush() {
        buffer.flush();
    }

    @Override
    public boolean isOpen() {
        return buffer.isOpen();
    }

    @Override
    public BufferedSink emit() {
        buffer.emit();
        return this;
    }

    @Override
    public BufferedSink writeUtf8CodePoint(final int v) {
        buffer.writeUtf8CodePoint(v);
        return this;
    }

    @Override
    public BufferedSink writeDecimalLong(final long v) {
        buffer.writeDecimalLong(v);
        return this;
    }

    @Override
    public Timeout timeout() {
        return buffer.timeout();
    }

    @Override
    public BufferedSink writeByte(final int b) {
        buffer.writeByte(b);
        return this;
    }

    @Override
    public BufferedSink writeInt(final int i) {
        buffer.writeInt(i);
        return this;
    }

    @Override
    public BufferedSink writeShort(final int s) {
        buffer.writeShort(s);
        return this;
    }

    @Override
    public BufferedSink emitCompleteSegments() {
        buffer.emitCompleteSegments();
        return this;
    }

    @Override
    public int write(final ByteBuffer byteBuffer) throws java.io.IOException {
        final int remaining = Math.max(0, limit - (int) buffer.size());
        // With less room than the ByteBuffer holds, only that many bytes are read out, advancing
        // its position by that count and leaving the rest unread; e.g. limit 8, size 5 and 10
        // remaining copy 3 and return 3.
        if (remaining < byteBuffer.remaining()) {
            final byte[] bytes = new byte[remaining];
            byteBuffer.get(bytes);
            write(bytes);
            return remaining;
        } else {
            return buffer.write(byteBuffer);
        }
    }

    @Override
    public void write(final Buffer source, final long byteCount) {
        // Moves at most the room left out of source; any bytes past that stay in source.
        buffer.write(source, Math.min(byteCount, Math.max(0, limit - buffer.size())));
    }

    @Override
    public Buffer getBuffer() {
        return buffer;
    }

    @Override
    public BufferedSink write(final ByteString byteString, final int offset, final int byteCount) {
        // Slices the ByteString first, then the ByteString path trims the slice again to the room
        // left.
        return write(byteString.substring(offset, offset + byteCount));
    }

    @Override
    public BufferedSink write(final Source source, final long byteCount) throws java.io.IOException {
        return readFrom(source, byteCount);
    }

    @Override
    public BufferedSink writeString(final String string, final java.nio.charset.Charset charset) {
        buffer.writeString(string, charset);
        return this;
    }

    @Override
    public BufferedSink writeString(final String string, final int beginIndex, final int endIndex, final java.nio.charset.Charset charset) {
        buffer.writeString(string, beginIndex, endIndex, charset);
        return this;
    }

    @Override
    public BufferedSink writeShortLe(final int s) {
        buffer.writeShortLe(s);
        return this;
    }

    @Override
    public BufferedSink writeIntLe(final int i) {
        buffer.writeIntLe(i);
        return this;
    }

    @Override
    public BufferedSink writeHexadecimalUnsignedLong(final long v) {
        buffer.writeHexadecimalUnsignedLong(v);
        return this;
    }

    @Override
    public java.io.OutputStream outputStream() {
        return buffer.outputStream();
    }
}
