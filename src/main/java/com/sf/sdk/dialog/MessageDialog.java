/*
 * Inflates the sf_dialog_message layout into an untitled dialog, hides the title view when no
 * title is given, and keeps both buttons so their text and visibility can be changed later. A
 * button click calls the callback first and then dismisses. The constructor does not show the
 * dialog; setOptions, or its aliases showDialog and open, picks the visible buttons and calls
 * show(). The callback is read at click time, so setCallback may come before or after showing.
 */
package com.sf.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sf.sdk.util.ResourceUtil;

/**
 * A message with an optional title and a confirm and a cancel button (both shown unless
 * setOptions says otherwise). Either button closes the dialog after telling the callback.
 */
public class MessageDialog extends Dialog {
    private final Button confirmButton;
    private final Button cancelButton;
    /**
     * May stay null; each button then just dismisses.
     */
    private PaymentDialogCallback callback;

    public interface PaymentDialogCallback {
        void onConfirm();

        void onCancel();
    }

    public MessageDialog(Activity activity, String message) {
        // Passes a null title, so the title view is hidden.
        this(activity, null, message);
    }

    public MessageDialog(Activity activity, String title, CharSequence message) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(activity).inflate(
                ResourceUtil.getLayout(activity, "R.layout.sf_dialog_message"), null);
        setContentView(root);
        TextView titleView = (TextView) ResourceUtil.findView(root, "R.id.sf_dialog_title");
        // TextUtils.isEmpty treats null and "" alike, and GONE means the hidden title takes no
        // space.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ((TextView) ResourceUtil.findView(root, "R.id.sf_dialog_message")).setText(message);
        confirmButton = (Button) ResourceUtil.findView(root, "R.id.sf_dialog_confirm");
        cancelButton = (Button) ResourceUtil.findView(root, "R.id.sf_dialog_cancel");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onConfirm();
                }
                // Dismiss runs after the callback, so the callback runs while the dialog is still
                // showing.
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();
            }
        });
    }

    public void setCallback(PaymentDialogCallback callback) {
        this.callback = callback;
    }

    /**
     * The confirm button's text.
     */
    public void setButtonText(String text) {
        // Changes only the confirm button; the cancel button keeps its layout text.
        confirmButton.setText(text);
    }

    /**
     * Chooses the buttons shown and shows the dialog.
     */
    public void setOptions(boolean showCancel, boolean showConfirm) {
        // GONE rather than INVISIBLE, so a hidden button takes no space. setCancelable is never
        // called, so the dialog keeps Dialog's default and the back key can still close it,
        // without calling the callback.
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        confirmButton.setVisibility(showConfirm ? View.VISIBLE : View.GONE);
        show();
    }

    /**
     * Same as setOptions, including the show() call.
     */
    public void showDialog(boolean showCancel, boolean showConfirm) {
        setOptions(showCancel, showConfirm);
    }

    public void open(boolean showCancel, boolean showConfirm) {
        setOptions(showCancel, showConfirm);
    }
}
