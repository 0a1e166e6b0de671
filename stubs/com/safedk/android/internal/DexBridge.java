/* Stand-in for SafeDK's DexBridge: there is no SafeDK instrumentation to start, so nothing to do. */
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {

    public static void appClassOnCreateBefore(Context context) {
    }
}
