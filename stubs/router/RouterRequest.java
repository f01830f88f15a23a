package router;

/*
 * Stand-in for the activity router of the phone maker's router library (no registry serves it): a
 * request to open the page a "router://" address names, with its extras and flags. The address table
 * stands in for the one the library's build step generated.
 */

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RouterRequest {
    private static final Map<String, String> ROUTES = new HashMap<>();

    static {
        ROUTES.put("router://activity_main", "com.oplus.filemanager.main.ui.MainActivity");
        ROUTES.put("router://activity_file_drive", "com.oplus.filemanager.melvirex.ui.FileDriveActivity");
    }

    private final Context context;
    private final String uri;
    private final Bundle extras;
    private int flags;

    RouterRequest(Context context, String uri, Bundle extras) {
        this.context = context;
        this.uri = uri;
        this.extras = extras;
    }

    public static void register(String uri, String activityClassName) {
        ROUTES.put(uri, activityClassName);
    }

    public String getUri() {
        return uri;
    }

    public Bundle getExtras() {
        return extras;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** The intent that opens the page, or null when no page has that address. */
    public Intent toIntent() {
        String className = ROUTES.get(uri);
        if (className == null) {
            return null;
        }
        return new Intent().setClassName(context, className).putExtras(extras).addFlags(flags);
    }

    /** Opens the page; false when no page has that address. */
    public boolean start() {
        Intent intent = toIntent();
        if (intent == null) {
            Log.w("RouterRequest", "no page for " + uri);
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    public static class Builder {
        private final Context context;
        private final String uri;
        private final Bundle extras = new Bundle();

        public Builder(Context context, String uri) {
            this.context = context;
            this.uri = uri;
        }

        public Builder putExtra(String key, int value) {
            extras.putInt(key, value);
            return this;
        }

        public Builder putExtra(String key, long value) {
            extras.putLong(key, value);
            return this;
        }

        public Builder putExtra(String key, boolean value) {
            extras.putBoolean(key, value);
            return this;
        }

        public Builder putExtra(String key, String value) {
            extras.putString(key, value);
            return this;
        }

        public Builder putExtra(String key, Parcelable value) {
            extras.putParcelable(key, value);
            return this;
        }

        public Builder putExtra(String key, Serializable value) {
            extras.putSerializable(key, value);
            return this;
        }

        public Builder putExtras(Bundle bundle) {
            extras.putAll(bundle);
            return this;
        }

        public RouterRequest build() {
            return new RouterRequest(context, uri, extras);
        }
    }
}
