package com.sf.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sf.sdk.platform2.ThreadHelper;

import java.util.Locale;

/**
 * Resources looked up by name, written as in Java source: "R.string.sf_loading",
 * "R.layout.x", "R.id.x", "R.anim.x", "R.color.x". Names are resolved with
 * Resources.getIdentifier in the app's package.
 */
public class ResourceUtil {

    /**
     * The id of "R.type.name", 0 when the text is not of that form or no such resource exists.
     */
    public static int getResourceId(Context context, String resName) {
        if (context == null || resName == null || !resName.startsWith("R.")) {
            return 0;
        }
        String[] parts = resName.split("\\.", 3);
        if (parts.length != 3) {
            return 0;
        }
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    /**
     * The text of "R.string.name"; "" when there is no such string.
     */
    public static String getString(Context context, String resName) {
        int id = getResourceId(context, resName);
        return id == 0 ? "" : context.getString(id);
    }

    public static int getLayout(Context context, String resName) {
        return getResourceId(context, resName);
    }

    public static int getColor(Context context, String resName) {
        return context.getColor(getResourceId(context, resName));
    }

    public static View findView(Activity activity, String resName) {
        return activity.findViewById(getResourceId(activity, resName));
    }

    public static View findView(View view, String resName) {
        return view.findViewById(getResourceId(view.getContext(), resName));
    }

    /**
     * The language tag of the current locale, e.g. "en-US".
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.toLanguageTag();
    }

    /**
     * The Accept-Language header value: the user's locales in order, e.g. "en-US,fr-FR".
     */
    public static String getAcceptLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().toLanguageTags();
    }

    /**
     * Shows a short toast. The text may be a "R.string.name" to resolve; null or empty text
     * shows nothing. Posted to the main thread when called from another thread.
     */
    public static void showToast(final Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        final String message = text.startsWith("R.string.") ? getString(context, text) : text;
        if (TextUtils.isEmpty(message)) {
            return;
        }
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows "R.string.name" (or plain text) in a dialog with an OK button, on the main thread.
     * Nothing is shown for a finishing activity.
     */
    public static void showMessage(final Activity activity, String text) {
        if (activity == null || TextUtils.isEmpty(text)) {
            return;
        }
        final String message = text.startsWith("R.string.") ? getString(activity, text) : text;
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }
}
