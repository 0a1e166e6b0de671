/* Stand-in for androidx.core's PermissionChecker: hands on to android.content.Context. */
package androidx.core.content;

import android.content.Context;

public class PermissionChecker {

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
