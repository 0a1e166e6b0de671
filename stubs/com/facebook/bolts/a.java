/*
 * Stand-in for the Facebook SDK's bolts AppLinks helper (obfuscated as com.facebook.bolts.a):
 * a(Intent) = getAppLinkData, the "al_applink_data" bundle an app link puts in its intent, or null.
 */
package com.facebook.bolts;

import android.content.Intent;
import android.os.Bundle;

public class a {
    public static Bundle a(Intent intent) {
        return intent.getBundleExtra("al_applink_data");
    }
}
