/* Stand-in for the antifake library's EmulatorDetectUtil: has no native emulator check, so it reports
 * a real device (the game then sends MUMU as ""). */
package com.snail.antifake.jni;

import android.content.Context;

public class EmulatorDetectUtil {

    public static boolean isEmulator(Context context) {
        return false;
    }
}
