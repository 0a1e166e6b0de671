/*
 * Shows and dismisses the LoadingDialog used by the login and link flows. Any Exception thrown by
 * showing or dismissing is caught and only printed. showDialog returns null unless a dialog was
 * requested and the context is an Activity, and dismissDialog accepts that null.
 */
package com.sf.sdk.login;

import android.app.Activity;
import android.content.Context;

import com.sf.sdk.dialog.LoadingDialog;

public class DialogUtils {

    public static void dismissDialog(LoadingDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static LoadingDialog showDialog(Context context, boolean showDialog) {
        LoadingDialog dialog = null;
        if (showDialog && context instanceof Activity) {
            try {
                dialog = new LoadingDialog(context);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dialog;
    }
}
