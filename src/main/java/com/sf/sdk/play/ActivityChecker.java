/*
 * Wraps Google Play services checks and an Activity liveness test as static helpers.
 * checkPlayServices tests availability and, for an error the library marks user-resolvable, also
 * shows the library's error dialog. isServiceAvailable only tests and shows nothing.
 * isActivityValid combines the null, finishing and destroyed checks.
 */
package com.sf.sdk.play;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.sf.sdk.platform2.ThreadHelper;

public class ActivityChecker {
    public static boolean checkPlayServices(final Activity activity) {
        // The check uses the Application context, while the dialog below needs the Activity
        // itself.
        final int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplication());
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            // Codes that are not user-resolvable get no dialog. Either way the method returns
            // false at once, without waiting for the dialog.
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                // Ask the user to update play or turn it on
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Dialog alertDialog = GoogleApiAvailability.getInstance().
                                getErrorDialog(activity, resultCode, 100001);
                        // getErrorDialog can return null, so the dialog is shown only when one was
                        // built. The back button can dismiss it, but a touch outside cannot.
                        if (alertDialog != null) {
                            alertDialog.setCancelable(true);
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.show();
                        }
                    }
                });
            }
            return false;
        }
    }

    /**
     * An activity that is neither finishing nor destroyed.
     */
    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isServiceAvailable(Context context) {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

}
