/*
 * Stand-in for the Facebook SDK's FacebookActivity, the screen a login opens (see LoginManager): it asks
 * nobody but answers at once. It makes a token and a profile locally from the app's package name and the
 * asked permissions and returns RESULT_OK with them in the result Intent, or RESULT_CANCELED with no data
 * when the Intent asks for a cancel. tokenOf/profileOf read the result back.
 * Needs its <activity> entry in the app manifest, as the library's own manifest gives.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class FacebookActivity extends Activity {
    /** Asked by the starter: the permissions (ArrayList of String), or a cancel. */
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_CANCEL = "cancel";

    private static final String EXTRA_TOKEN = "token";
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_APPLICATION_ID = "application_id";
    private static final String EXTRA_EXPIRES = "expires";
    private static final String EXTRA_NAME = "name";
    private static final String EXTRA_PICTURE = "picture";
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent asked = getIntent();
        if (asked.getBooleanExtra(EXTRA_CANCEL, false)) {
            setResult(RESULT_CANCELED);
        } else {
            String packageName = getPackageName();
            String userId = String.valueOf(packageName.hashCode() & 0x7fffffff);
            ArrayList<String> permissions = asked.getStringArrayListExtra(EXTRA_PERMISSIONS);
            setResult(RESULT_OK, new Intent()
                    .putExtra(EXTRA_TOKEN, UUID.randomUUID().toString().replace("-", ""))
                    .putExtra(EXTRA_APPLICATION_ID, packageName)
                    .putExtra(EXTRA_USER_ID, userId)
                    .putStringArrayListExtra(EXTRA_PERMISSIONS, permissions == null ? new ArrayList<String>() : permissions)
                    .putExtra(EXTRA_EXPIRES, System.currentTimeMillis() + TOKEN_LIFETIME_MS)
                    .putExtra(EXTRA_NAME, packageName)
                    .putExtra(EXTRA_PICTURE, "https://graph.facebook.com/" + userId + "/picture"));
        }
        finish();
    }

    /** The token in a RESULT_OK result. */
    public static AccessToken tokenOf(Intent result) {
        Date expires = new Date(result.getLongExtra(EXTRA_EXPIRES, 0));
        return new AccessToken(result.getStringExtra(EXTRA_TOKEN), result.getStringExtra(EXTRA_APPLICATION_ID),
                result.getStringExtra(EXTRA_USER_ID), result.getStringArrayListExtra(EXTRA_PERMISSIONS), expires, expires);
    }

    /** The profile in a RESULT_OK result. */
    public static Profile profileOf(Intent result) {
        return new Profile(result.getStringExtra(EXTRA_USER_ID), result.getStringExtra(EXTRA_NAME),
                Uri.parse(result.getStringExtra(EXTRA_PICTURE)));
    }
}
