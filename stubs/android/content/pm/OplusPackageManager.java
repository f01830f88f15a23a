package android.content.pm;

/*
 * Stand-in for android.content.pm.OplusPackageManager (removable system apps), a platform addition of the phone maker's own Android that Robolectric's
 * Android lacks. A removable app the user removed is listed by the platform's removable-app provider
 * (content://com.oplus.provider.evsatix/evsatix, the list the restore dialog also reads); a phone
 * without that provider has no removable app, so the callers' fallbacks run.
 */
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class OplusPackageManager {
    private static final Uri REMOVABLE_APPS = Uri.parse("content://com.oplus.provider.evsatix/evsatix");

    private final Context context;

    private OplusPackageManager(Context context) {
        this.context = context;
    }

    public static OplusPackageManager getOplusPackageManager(Context context) {
        return new OplusPackageManager(context);
    }

    /** The removable app [packageName] as the platform lists it, or null when it is not removable. */
    public PackageInfo getEvsaTixInfo(String packageName) {
        try (Cursor cursor = context.getContentResolver().query(REMOVABLE_APPS, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                if (packageName.equals(cursor.getString(cursor.getColumnIndexOrThrow("package_name")))) {
                    PackageInfo info = new PackageInfo();
                    info.packageName = packageName;
                    return info;
                }
            }
        } catch (RuntimeException e) {
            // No provider answers on this phone.
        }
        return null;
    }
}
