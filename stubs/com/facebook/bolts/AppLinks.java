/*
 * Stand-in for the Facebook SDK's bolts AppLinks helper:
 * getAppLinkData(Intent) gives the "al_applink_data" bundle an app link puts in its intent, or
 * null.
 */
package com.facebook.bolts;

import android.content.Intent;
import android.os.Bundle;

public class AppLinks {
    public static Bundle getAppLinkData(Intent intent) {
        return intent.getBundleExtra("al_applink_data");
    }
}
