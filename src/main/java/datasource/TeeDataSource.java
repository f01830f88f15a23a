/*
 * Reads from an upstream DataSource and copies each chunk it returns into a ComponentListener
 * sink, so one pass feeds both the caller and the sink. open opens the upstream first and opens
 * the sink only when data may follow. close always closes the upstream, then closes the sink if it
 * was opened. bytesRemaining tracks the known length so that read can stop at the end.
 */
package datasource;

import android.net.Uri;

import com.oplus.tbl.exoplayer2.upstream.AssetDataSource;
import com.oplus.tbl.exoplayer2.upstream.ContentDataSource;
import com.oplus.tbl.exoplayer2.upstream.DataSource;
import com.oplus.tbl.exoplayer2.upstream.FileDataSource;
import com.oplus.tbl.exoplayer2.upstream.HttpDataSource;
import com.oplus.tbl.exoplayer2.upstream.RawResourceDataSource;
import com.oplus.tbl.exoplayer2.upstream.TransferListener;
import com.oplus.tblplayer.upstream.FileDescriptorDataSource;

import java.io.IOException;
import java.util.Map;

import util.Assertions;

public final class TeeDataSource implements DataSource {
    public final DataSource upstream;
    public final ComponentListener sink;

    /**
     * Bytes still to read: the length open returned, minus bytes read; -1 when the length is
     * unknown. It is 0 before any open, so read returns -1 then.
     */
    public long bytesRemaining;
    public boolean opened;

    public TeeDataSource(DataSource upstream, ComponentListener sink) {
        this.upstream = Assertions.checkNotNull(upstream);
        this.sink = Assertions.checkNotNull(sink);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        long length = upstream.open(dataSpec);
        bytesRemaining = length;
        // An empty source leaves the sink unopened and opened false, so close skips the sink and
        // read returns -1 at once.
        if (length == 0) {
            return 0;
        }
        // -1 表示长度未知
        if (dataSpec.length == -1L && length != -1L) {
            // Example: a request with length -1 that the upstream reports as 1000 bytes reaches
            // the sink with length 1000.
            dataSpec = dataSpec.subrange(0, length);
        }
        opened = true;
        sink.open(dataSpec);
        return bytesRemaining;
    }

    @Override
    public void close() throws AssetDataSource.AssetDataSourceException,
            ContentDataSource.ContentDataSourceException, FileDataSource.FileDataSourceException,
            HttpDataSource.HttpDataSourceException, RawResourceDataSource.RawResourceDataSourceException,
            FileDescriptorDataSource.FileDescriptorDataSourceException {
        try {
            upstream.close();
        } finally {
            if (opened) {
                opened = false;
                sink.close();
            }
        }
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        // 没有剩余数据时返回 -1，表示已到末尾
        if (bytesRemaining == 0) {
            return -1;
        }
        int bytesRead = upstream.read(buffer, byteOffset, byteCount);
        // Results of 0 or -1 pass back without touching the sink. Example: with 1000 remaining,
        // reads of 600 and 400 leave 0, and the next read returns -1 without calling upstream.
        if (bytesRead > 0) {
            sink.write(buffer, byteOffset, bytesRead);
            if (bytesRemaining != -1L) {
                bytesRemaining -= bytesRead;
            }
        }
        return bytesRead;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        Assertions.checkNotNull(transferListener);
        upstream.addTransferListener(transferListener);
    }

    @Override
    public Uri getUri() {
        return upstream.getUri();
    }

    @Override
    public Map getResponseHeaders() {
        return upstream.getResponseHeaders();
    }
}
