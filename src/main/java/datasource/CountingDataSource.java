/*
 * Wraps another DataSource, forwards every call to it, and adds up the bytes its reads return.
 * open records the requested URI first and then the URI and headers the upstream reports, so
 * callers can inspect them whether open succeeds or fails. The byte total spans every open until
 * resetBytesRead clears it.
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
import java.util.Collections;
import java.util.Map;

import util.Assertions;

/**
 * 统计从基础数据源读取的字节数。
 */
public final class CountingDataSource implements DataSource {

    public final DataSource upstream;
    /**
     * Running total of bytes returned by read. Neither open nor close resets it, so it keeps
     * growing across opens until resetBytesRead is called.
     */
    public long bytesRead;
    public Uri openedUri;
    public Map responseHeaders;

    /**
     * @param upstream 底层数据源。
     */
    public CountingDataSource(DataSource upstream) {
        this.upstream = Assertions.checkNotNull(upstream);
        openedUri = Uri.EMPTY;
        responseHeaders = Collections.emptyMap();
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        Assertions.checkNotNull(transferListener);
        upstream.addTransferListener(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // Set before upstream.open so that, if open throws, getOpenedUri reports the requested URI
        // and getLastResponseHeaders an empty map, not values left from an earlier open.
        openedUri = dataSpec.uri;
        responseHeaders = Collections.emptyMap();
        long length = upstream.open(dataSpec);
        // After a successful open, the upstream's own URI replaces the requested one; checkNotNull
        // throws if the upstream reports none.
        openedUri = Assertions.checkNotNull(getUri());
        responseHeaders = getResponseHeaders();
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int bytesReadFromUpstream = upstream.read(buffer, offset, readLength);
        // -1 表示已到数据末尾
        if (bytesReadFromUpstream != -1) {
            // Example: reads returning 4096, 1000 and then -1 leave bytesRead at 5096, because the
            // end marker is not counted.
            bytesRead += bytesReadFromUpstream;
        }
        return bytesReadFromUpstream;
    }

    @Override
    public Uri getUri() {
        return upstream.getUri();
    }

    public Uri getOpenedUri() {
        return openedUri;
    }

    @Override
    public Map getResponseHeaders() {
        return upstream.getResponseHeaders();
    }

    public Map getLastResponseHeaders() {
        return responseHeaders;
    }

    @Override
    public void close() throws AssetDataSource.AssetDataSourceException,
            ContentDataSource.ContentDataSourceException, FileDataSource.FileDataSourceException,
            HttpDataSource.HttpDataSourceException, RawResourceDataSource.RawResourceDataSourceException,
            FileDescriptorDataSource.FileDescriptorDataSourceException {
        // Only the upstream is closed; bytesRead, openedUri and the stored headers keep their
        // values.
        upstream.close();
    }

    public void resetBytesRead() {
        bytesRead = 0;
    }

    public long getBytesRead() {
        return bytesRead;
    }
}
