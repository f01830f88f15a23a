package app.ui.alias;

import android.widget.TextView;

import java.util.ArrayList;

public interface AliasViewUpdater {

    ArrayList<String> getAliases();

    String getCurrentAlias();

    void reset();

    String resolveAlias(String str);

    void updateViewByAlias(TextView textView, String str, String str2);

    public static abstract class AliasViewUpdaterDefaults {
        public static void updateViewByAlias$default(AliasViewUpdater aliasViewUpdater, TextView textView, String str, String str2, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateViewByAlias");
            }
            // Mask bit 4 means str2 was omitted and becomes null; a non-null obj is rejected as an
            // unsupported super call.
            if ((i & 4) != 0) {
                str2 = null;
            }
            aliasViewUpdater.updateViewByAlias(textView, str, str2);
        }
    }
}
