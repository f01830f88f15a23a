package io.buffer;

import java.nio.ByteBuffer;

import okio.ByteString;

import yz.a0_2;
import yz.c_2;
import yz.d_2;
import yz.z_2;

/**
 * A {@link d_2} that range limits write operation of a {@link c_2 buffer}.
 * Every operation will constraint count argument with remaining length in the buffer. If it
 * overflows the length of the buffer, it will be replaced with available count. This guarantees
 * that the write operation always success. But it will truncate bytes to the specified limit if it
 * overflows.
 */
public class LimitedSink implements d_2 {

    /**
     * Bytes accumulate here and are never drained by this class. Its size() is the running total
     * that each bounded write compares against limit.
     */
    public final c_2 buffer;
    public final int limit;

    public LimitedSink(final int limit) {
        this.buffer = new c_2();
        this.limit = limit;
    }

    /**
     * Returns the buffer's total size after the read, not the number of bytes read by this call.
     */
    @Override
    public long D0(final z_2 source) {
        readFrom(source, limit);
        return buffer.size();
    }

    @Override
    public d_2 J(final String string) {
        buffer.J(string);
        return this;
    }

    @Override
    public d_2 J0(final long v) {
        buffer.J0(v);
        return this;
    }

    @Override
    public d_2 N(final String string, final int beginIndex, final int endIndex) {
        buffer.N(string, beginIndex, endIndex);
        return this;
    }

    @Override
    public d_2 V0(final ByteString byteString) {
        this.write(byteString.toByteArray());
        return this;
    }

    public d_2 readFrom(final z_2 source,
                                            final long byteCount) {
        // The request is capped at the room left below limit. Example: limit 10000 with 2000
        // buffered and byteCount 9000 gives 8000. With no room left, or byteCount at most zero,
        // the loop never runs.
        long sourceBytesRemaining = Math.min(byteCount, limit - buffer.size());
        // Reads go in chunks of at most 4096 bytes. The 8000 above reads as 4096 then 3904.
        long sourceReadCount = Math.min(sourceBytesRemaining, 4096L);

        for (long totalRead = 0L; totalRead < sourceBytesRemaining; ) {
            // never request more than what is left below the limit
            final long bytesRead = source.read(buffer, Math.min(sourceReadCount, sourceBytesRemaining - totalRead));
            // -1 means the source is exhausted, so fewer bytes than requested may end up in the
            // buffer.
            if (bytesRead == -1L) {
                break;
            }
            totalRead += bytesRead;
        }
        return this;
    }

    @Override
    public d_2 write(final byte[] byteString) {
        write(byteString, 0, byteString.length);
        return this;
    }

    @Override
    public d_2 write(final byte[] byteString, final int beginIndex, final int byteCount) {
        final int remaining = (int) (limit - buffer.size());
        // Writes are truncated to the headroom. Example: limit 100 with 90 buffered and byteCount
        // 25 writes only 10 bytes from beginIndex.
        final int count = Math.min(byteCount, remaining);
        if (count > 0) {
            buffer.write(byteString, beginIndex, count);
        }
        return this;
    }

    @Override
    public c_2 b() {
        return buffer;
    }

    @Override
    public void close() {
        buffer.close();
    }

    @Override
    public d_2 f0(final long v) {
        buffer.f0(v);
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
    public d_2 p() {
        buffer.p();
        return this;
    }

    @Override
    public d_2 q0(final int v) {
        buffer.q0(v);
        return this;
    }

    @Override
    public d_2 s(final long v) {
        buffer.s(v);
        return this;
    }

    @Override
    public a0_2 timeout() {
        return buffer.timeout();
    }

    @Override
    public d_2 writeByte(final int b) {
        buffer.writeByte(b);
        return this;
    }

    @Override
    public d_2 writeInt(final int i) {
        buffer.writeInt(i);
        return this;
    }

    @Override
    public d_2 writeShort(final int s) {
        buffer.writeShort(s);
        return this;
    }

    @Override
    public d_2 x() {
        buffer.x();
        return this;
    }

    @Override
    public int write(final ByteBuffer byteBuffer) {
        final int remaining = limit - (int) buffer.size();
        // If the buffer has less room than byteBuffer holds, only that many bytes are taken.
        // byteBuffer's position advances by remaining, and the rest stays unread.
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
    public void write(final c_2 source, final long byteCount) {
        // Moves at most the headroom from source. Anything beyond it stays in source.
        buffer.write(source, Math.min(byteCount, limit - buffer.size()));
    }

}
