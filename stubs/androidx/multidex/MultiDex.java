/* Stand-in for androidx.multidex's MultiDex: nothing to install, all classes are on one class path. */
package androidx.multidex;

import android.content.Context;

public class MultiDex {

    public static void install(Context context) {
    }
}
