/*
 * Stand-in for the app store client library's request builder (package dispatch; no registry
 * serves the library). The app store is another program: on this machine it is not installed, so
 * isSupported answers false and a started request reports failure (-1) to its callback. Only a
 * test's own call to setStoreInstalled(true) makes it answer otherwise; then a request opens its
 * oaps:// link with ACTION_VIEW and reports 1.
 */
package dispatch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import callback.ResultCallback;

public class DocumentDownloadDispatcher {
    private static volatile boolean storeInstalled;

    private Context context;
    private ResultCallback callback;
    private String entry;
    private String scheme = "oaps";
    private String host = "";
    private String path = "";
    private String version;

    public static DocumentDownloadDispatcher getInstance() {
        return new DocumentDownloadDispatcher();
    }

    /** For tests: whether the app store counts as installed and able to open oaps:// links. */
    public static void setStoreInstalled(boolean installed) {
        storeInstalled = installed;
    }

    /** Whether the installed app store can open the given oaps:// link. */
    public static boolean isSupported(Context context, String oaps) {
        return storeInstalled && oaps != null && oaps.startsWith("oaps://");
    }

    public DocumentDownloadDispatcher withContext(Context context) {
        this.context = context;
        return this;
    }

    public DocumentDownloadDispatcher withCallback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }

    public DocumentDownloadDispatcher setEntry(String entry) {
        this.entry = entry;
        return this;
    }

    public DocumentDownloadDispatcher setScheme(String scheme) {
        this.scheme = scheme;
        return this;
    }

    public DocumentDownloadDispatcher setHost(String host) {
        this.host = host;
        return this;
    }

    public DocumentDownloadDispatcher setPath(String path) {
        this.path = path;
        return this;
    }

    public DocumentDownloadDispatcher setVersion(String version) {
        this.version = version;
        return this;
    }

    public DocumentDownloadDispatcher build() {
        return this;
    }

    public DocumentDownloadDispatcher execute() {
        return this;
    }

    /** Sends the request to the app store and tells the callback how it went. */
    public void start() {
        String link = entry != null ? entry : scheme + "://" + host + path + (version != null ? "?v=" + version : "");
        ResultCallback.Result result = new ResultCallback.Result();
        result.setCode(-1);
        if (storeInstalled && context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                result.setCode(1);
            } catch (RuntimeException e) {
                result.setCode(-1);
            }
        }
        if (callback != null) {
            callback.onResponse(result);
        }
    }
}
