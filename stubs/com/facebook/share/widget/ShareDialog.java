/*
 * Stand-in for the Facebook SDK's ShareDialog. Every content can be shown; show keeps the content in
 * FacebookDialogBase.SHOWN and reports success (no post id) to the callback registered on this dialog.
 * The static show(Activity, content) uses a fresh dialog, which has no callback.
 */
package com.facebook.share.widget;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    public enum Mode {
        AUTOMATIC
    }

    public ShareDialog(Activity activity) {
    }

    public ShareDialog(Fragment fragment) {
    }

    public ShareDialog(android.app.Fragment fragment) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public static void show(Activity activity, ShareContent shareContent) {
        new ShareDialog(activity).show(shareContent);
    }

    public void show(ShareContent content, Mode mode) {
        show(content);
    }

    @Override
    protected Sharer.Result resultOf(ShareContent content) {
        return new Sharer.Result();
    }
}
