/* Stand-in for Play services' GoogleSignInClient. Its sign-in Intent opens SignInHubActivity and already
 * carries a local account made from the request: an id derived from the package name, the email and display
 * name of a local player, and a locally made ID token for the asked server client id. The hub answers with
 * RESULT_OK and that account, and GoogleSignIn.getSignedInAccountFromIntent reads it back; result data
 * without it (e.g. null, as when the user backs out) is a cancelled sign-in. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Locale;

public class GoogleSignInClient {
    /** Read by the SDK only to see that the class is present. */
    public static int a = 1;

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }

    public Intent getSignInIntent() {
        String packageName = context.getPackageName();
        String id = String.format(Locale.US, "1%020d", Math.abs((long) packageName.hashCode()));
        GoogleSignInAccount account = new GoogleSignInAccount(id,
                options.requestEmail ? "player@example.com" : null,
                "Player",
                options.serverClientId == null ? null : "local-id-token." + options.serverClientId + "." + id);
        Intent intent = new Intent(context, SignInHubActivity.class);
        account.writeTo(intent);
        return intent;
    }
}
