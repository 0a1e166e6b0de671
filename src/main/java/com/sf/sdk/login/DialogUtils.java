package com.sf.sdk.login;

import android.app.Activity;
import android.content.Context;

import com.sf.sdk.dialog.LoadingDialog;

public class DialogUtils {

    /**
     * Accepts null. Any exception from dismissing is printed and swallowed.
     */
    public static void dismissDialog(LoadingDialog mDialog) {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when showDialog is false, when the context is not an Activity, or when show()
     * throws. dismissDialog accepts that null.
     */
    public static LoadingDialog showDialog(Context mContext, boolean showDialog) {
        LoadingDialog mDialog = null;
        if (showDialog && mContext instanceof Activity) {
            try {
                mDialog = new LoadingDialog(mContext);
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mDialog;
    }
}
