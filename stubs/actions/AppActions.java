// Stand-in for the ad SDK's app actions (the SDK core is not in the tree): opens an app's home, a deep
// link, or an app's store page through the system.
package actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixtavio.overseas.ad.api.utils.ActionUtils;

public final class AppActions {
    private AppActions() {
    }

    public static void downloadApp(Context context, String url, String appExtra, String pkg, String mode) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception ignored) {
            // no app opens the store page
        }
    }

    public static boolean openAppHome(Context context, String pkg) {
        return ActionUtils.executeAppHome(context, pkg);
    }

    public static boolean openDeepLink(Context context, String deepLink) {
        return ActionUtils.executeDeepLink(context, deepLink);
    }
}
