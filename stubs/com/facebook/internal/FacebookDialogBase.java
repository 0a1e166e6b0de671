/*
 * Stand-in for the Facebook SDK's FacebookDialogBase, the base of ShareDialog and GameRequestDialog.
 * No dialog screen exists here: show(content) keeps the content in SHOWN (for tests) and reports
 * success to the registered callback on the main looper.
 */
package com.facebook.internal;

import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    /** Every content shown by any dialog, in order. */
    public static final List<Object> SHOWN = Collections.synchronizedList(new ArrayList<Object>());

    private FacebookCallback<RESULT> callback;

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        this.callback = callback;
    }

    public boolean canShow(CONTENT content) {
        return true;
    }

    public void show(final CONTENT content) {
        SHOWN.add(content);
        final FacebookCallback<RESULT> target = callback;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onSuccess(resultOf(content));
            }
        });
    }

    /** The result the dialog reports for this content. */
    protected abstract RESULT resultOf(CONTENT content);
}
