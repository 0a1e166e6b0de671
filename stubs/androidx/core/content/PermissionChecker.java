/* Stand-in for androidx.core's PermissionChecker: hands on to android.content.Context. */
package androidx.core.content;

import android.content.Context;

public class PermissionChecker {

    /** checkSelfPermission: PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int c(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
