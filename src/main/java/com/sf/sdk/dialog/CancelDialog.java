/*
 * Builds a non-cancelable, untitled dialog from the sf_dialog_cancel layout and wires its three
 * views. The protocol link forwards to the listener and leaves the dialog open, Agree only
 * dismisses, and Close dismisses and then tells the listener. The listener is read at click time,
 * so setListener may be called after construction.
 */
package com.sf.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.sf.sdk.util.ResourceUtil;

/**
 * The account-deletion notice. Agree closes it and leaves the deletion form open; the protocol
 * link and Close go to the listener.
 */
public class CancelDialog extends Dialog {
    /**
     * Null until setListener is called; the protocol tap then does nothing, and Close still
     * dismisses without telling anyone.
     */
    private DialogListener listener;

    public interface DialogListener {
        void onProtocolClick();

        void onClose();
    }

    public CancelDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancel off, the back key cannot close the notice, so only Agree or Close can.
        setCancelable(false);
        View root = LayoutInflater.from(activity).inflate(
                ResourceUtil.getLayout(activity, "R.layout.sf_dialog_cancel"), null);
        setContentView(root);
        ResourceUtil.findView(root, "R.id.sf_cancel_protocol").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProtocolClick();
                }
            }
        });
        ResourceUtil.findView(root, "R.id.sf_cancel_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agree tells no one: the dialog just goes away and the deletion form under it
                // stays in use.
                dismiss();
            }
        });
        ResourceUtil.findView(root, "R.id.sf_cancel_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so onClose is called with the notice already
                // closing.
                dismiss();
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }
}
