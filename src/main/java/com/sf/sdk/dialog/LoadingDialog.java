package com.sf.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.sf.sdk.util.ResourceUtil;

/**
 * Modal progress dialog shown while a request runs; it cannot be dismissed by the user.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayout(context, "R.layout.sf_dialog_loading"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
