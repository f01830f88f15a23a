/*
 * Receives the result of a document snapshot request and passes it on to a thumbnail callback. On
 * a URI result it logs the elapsed time and the cache keys of both URIs, then reports either the
 * output URI or a failure. After that it revokes the read permission granted on the source URI and
 * removes the thumbnail from the loader's pending loads.
 */
package app.thumbnail.wps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;

import java.util.Map;

import com.velvatra.thumbnail.doc.DocThumbnail;
import com.velvatra.thumbnail.doc.IDocThumbnailCallback;

import app.snapshot.SnapshotParams;
import app.snapshot.SnapshotTask;

public final class DocThumbnailSnapshotCallback implements SnapshotTask.SnapshotCallback {

	public final long startTime;
	public final WpsThumbnailLoader loader;
	public final IDocThumbnailCallback callback;
	public final SnapshotParams params;
	public final DocThumbnail thumbnail;

	public DocThumbnailSnapshotCallback(long startTime, WpsThumbnailLoader loader, IDocThumbnailCallback callback,
			SnapshotParams params, DocThumbnail thumbnail) {
		this.startTime = startTime;
		this.loader = loader;
		this.callback = callback;
		this.params = params;
		this.thumbnail = thumbnail;
	}

	@Override
	public final void onUriLoaded(Uri inputUri, Uri outputUri, Bitmap bitmap) {
		// Elapsed time is correct only if startTime was also read from SystemClock.uptimeMillis.
		long useTime = SystemClock.uptimeMillis() - this.startTime;
		String uris = "inputUri=" + (inputUri != null ? WpsThumbnailLoader.buildCacheKey(inputUri) : null)
				+ ", outputUri=" + (outputUri != null ? WpsThumbnailLoader.buildCacheKey(outputUri) : null);
		this.loader.getLogger().d("WpsDocThumbnailLoader",
				"loadThumbnail: onNewSnapshot, useTime=" + useTime + ", " + uris);

		IDocThumbnailCallback callback = this.callback;
		// A null output URI is the only signal of failure here, and it is reported as an Exception
		// with a fixed message.
		if (outputUri != null) {
            callback.onDataReady(outputUri);
        } else {
            Exception exception = new Exception(
                        "Get snapshot failed by wps service");
            callback.onLoadFailed(exception);
        }

        Context context = this.loader.getContext();
        SnapshotParams params = this.params;
        Uri uri = params.getUri();
        // Runs after either outcome, so the read grant on the request's URI is removed whether or
        // not a snapshot was produced.
        context.revokeUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Map pendingLoads = this.loader.getPendingLoads();
        DocThumbnail thumbnail = this.thumbnail;
        // Removing the entry after the callback has run lets a later request for the same
        // thumbnail start a new load.
        pendingLoads.remove(thumbnail);
    }

	@Override
	public final void onPathLoaded(String param1, String param2,
			Bitmap param3) {

	}
}
