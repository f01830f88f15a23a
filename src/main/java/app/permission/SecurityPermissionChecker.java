/*
 * Answers a permission check for a context. A null context gives false. When k_2.a() is true, the
 * answer comes from a new g_2 given the same context. Otherwise the answer is true only if the
 * process making the current IPC call holds the named security permission.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import com.oplus.epona.e_2;
import com.oplus.epona.g_2;
import com.oplus.epona.k_2;

public class SecurityPermissionChecker implements e_2 {
    @Override
    public boolean a(Context context) {
        boolean z2 = false;
        if (context != null) {
            if (k_2.a()) {
                return new g_2().a(context);
            }
            if (context.checkCallingPermission("com.oppo.permission.safe.SECURITY") == PackageManager.PERMISSION_GRANTED) {
                z2 = true;
            }
        }
        return z2;
    }
}
