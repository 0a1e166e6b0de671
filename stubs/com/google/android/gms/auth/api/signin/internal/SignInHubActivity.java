/* Stand-in for Play services' SignInHubActivity, the screen a sign-in Intent opens: it picks no account
 * itself but answers at once with RESULT_OK and the local account that the Intent carries (see
 * GoogleSignInClient). Needs its <activity> entry in the app manifest, as the library's own manifest gives. */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtras(getIntent()));
        finish();
    }
}
