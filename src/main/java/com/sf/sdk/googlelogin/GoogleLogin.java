/*
 * Provides a Google sign-in login channel. init builds a GoogleSignInClient from the web client id
 * in SdkSettings, and login starts the Google sign-in activity. The result comes back through an
 * activity-result listener registered on the host. handleSignInResult then passes a LoginRequest
 * to LocalStore on success, or sends a failure notice with a formatted status message. The host is
 * kept in inherited state between login and the result, and clearActivity releases it after
 * success or when the host is destroyed.
 */
package com.sf.sdk.googlelogin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.sf.sdk.host.ActivityHost;
import com.sf.sdk.activity.ActivityResultAdapter;
import com.sf.sdk.activity.ActivityResultListener;
import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.login.BaseLoginChannel;
import com.sf.sdk.login.LocalStore;
import com.sf.sdk.model.LoginRequest;
import com.sf.sdk.play.ActivityChecker;
import com.sf.sdk.util.ResourceUtil;

import java.util.HashMap;
import java.util.Locale;

public class GoogleLogin extends BaseLoginChannel {

    // Google Play services status codes mapped to readable messages.
    private static final HashMap errorMessages = new HashMap() {
        {
            put(2, "The installed version of Google Play services is out of date.");
            put(3, "The installed version of Google Play services has been disabled on this device.");
            put(4, "The client attempted to connect to the service but the user is not signed in.");
            put(5, "The client attempted to connect to the service with an invalid account name specified.");
            put(6, "Completing the operation requires some form of resolution.");
            put(7, "A network error occurred.");
            put(8, "An internal error occurred.");
            put(10, "The application is misconfigured.");
            put(13, "The operation failed with no more detailed information.");
            put(14, "A blocking call was interrupted while waiting and did not run to completion.");
            put(15, "Timed out while awaiting the result.");
            put(16, "The result was canceled either due to client disconnect.");
            put(17, "The client attempted to call a method from an API that failed to connect.");
            put(19, "There was a non-DeadObjectException RemoteException while calling a connected service.");
            put(20, "The connection was suspended while the call was in-flight.");
            put(21, "The connection timed-out while waiting for Google Play services to update.");
            put(22, "The connection timed-out while attempting to re-connect.");
        }
    };

    /**
     * Registered on the host's result adapter only for the duration of a sign-in. It ignores every
     * request code except 100001, the one login passes to startActivityForResult.
     */
    private final ActivityResultListener activityListener = new ActivityResultAdapter() {
        @Override
        public void onDestroy() {
            // On host destruction the listener unregisters itself and drops the stored host, so
            // the channel keeps no reference to a destroyed host.
            super.onDestroy();
            clearActivity();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != 100001) {
                return;
            }
            handleSignInResult(data);
        }
    };

    private GoogleSignInClient signInClient;

    public GoogleLogin() {
        this.channelId = 3;
    }

    private String getErrorMessage(ApiException e) {
        // Looks up the status code in the table above. Codes not listed, such as 9 or 11, return
        // null, which makes the failure text "[9]null".
        return (String) errorMessages.get(e.getStatusCode());
    }

    private void handleSignInResult(Intent data) {
        // The host may already have been cleared, so the activity can be null; failure notices in
        // this method are sent only when an activity is present.
        ActivityHost host = currentHost.get();
        Activity activity = host == null ? null : host.getActivity();
        try {
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data)
                    .getResult(ApiException.class);
            if (account == null || account.isExpired()) {
                if (activity != null) {
                    LocalStore.getInstance().notifyFailure(channelId, 1006,
                            ResourceUtil.getString(activity, "R.string.sf_error_login_failed"));
                }
                return;
            }

            // Logs only whether the server auth code and the id token are present, masking their
            // values as ***.
            Logger2.info("SFSDK", "Google login result. accountId: " + account.getId()
                    + "; displayName" + account.getDisplayName()
                    + "; serverAuthCode:" + (account.getServerAuthCode() == null ? "null" : "***")
                    + "; token:" + (account.getIdToken() == null ? "null" : "***"));
            reportLogin(account);

        } catch (ApiException e) {
            Logger2.error("SFSDK", "Google signInResult:failed code = " + e.getStatusCode() + ", message = " + getErrorMessage(e), e);
            if (activity != null) {
                LocalStore.getInstance().notifyFailure(channelId, 1006,
                        String.format(Locale.getDefault(), "[%d]%s", e.getStatusCode(), getErrorMessage(e)));
            }
        }
    }

    private void reportLogin(GoogleSignInAccount account) {
        // Copies the account's id, display name, id token, email and photo URL into the request; a
        // null photo URL is passed on as null rather than converted.
        LoginRequest request = new LoginRequest();
        request.setChannelId(this.channelId);
        request.setUserId(account.getId());
        request.setDisplayName(account.getDisplayName());
        request.setIdToken(account.getIdToken());
        request.setEmail(account.getEmail());
        Uri photoUrl = account.getPhotoUrl();
        request.setPhotoUrl(photoUrl == null ? null : photoUrl.toString());
        LocalStore.getInstance().notifySuccess(channelId, request);
        // Sign-in is complete, so the result listener is detached and the stored host released.
        clearActivity();
    }

    public void clearActivity() {
        ActivityHost host = currentHost.get();
        // The listener is removed only while the host is still attached; the stored host is
        // cleared either way.
        if (host != null && host.isAttached()) {
            host.getResultAdapter().removeListener(activityListener);
        }
        currentHost.clear();
    }

    // Probes whether the Google sign-in library is present at runtime.
    @Override
    public boolean isAvailable() {
        try {
            final int version = GoogleSignInClient.a;
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public void login(ActivityHost host) {
        Activity activity = host.getActivity();
        try {
            if (!ActivityChecker.isActivityValid(activity)) {
                return;
            }

            Logger2.info("SFSDK", "Google login called.");

            // A failed or skipped earlier init is retried once here; if it still does not succeed,
            // the caller receives a failure notice.
            if (!initialized) {
                Logger2.info("SFSDK", "Google not initialized, just call init to retry");
                init();
            }

            if (!initialized) {
                Logger2.warn("SFSDK", "Google login init failed.");
                LocalStore.getInstance().notifyFailure(channelId, 1006,
                        ResourceUtil.getString(activity, "R.string.sf_error_login_failed"));
                return;
            }
            // The listener and host are stored before the activity starts, so that
            // handleSignInResult can find the host when the result arrives.
            host.getResultAdapter().addListener(activityListener);
            setCurrentHost(host);
            // Signing out first clears the cached Google account, so the sign-in intent starts
            // from a signed-out state instead of reusing the last account.
            signInClient.signOut();
            host.startActivityForResult(signInClient.getSignInIntent(), 100001);
        } catch (Exception e) {
            Logger2.error("SFSDK", "Google login failed with exception.", e);
            e.printStackTrace();
            // Any exception here is reported as a failure, with the exception message appended to
            // the localized text.
            LocalStore.getInstance().notifyFailure(channelId, 1006,
                    ResourceUtil.getString(activity, "R.string.sf_error_login_failed") + e.getMessage());
        }
    }

    @Override
    public void logout() {
        try {
            // Sign-out runs asynchronously and the listener only logs completion; an exception
            // thrown while starting it is logged and swallowed.
            signInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Logger2.info("SFSDK", "Google logout complete.");
                }
            });
        } catch (Exception e) {
            Logger2.error("SFSDK", "Google logout failed with exception.", e);
            e.printStackTrace();
        }
    }

    public void init() {
        try {
            if (initialized) {
                Logger2.debug("SFSDK", "GoogleLogin init already. just ignore.");
                return;
            }

            SdkSettings settings = SdkSettings.getInstance();
            // The web client id is read via getGoogleWebClientId. If it is empty, initialized stays
            // false and login then reports failure.
            String webClientId = settings.getGoogleWebClientId();
            if (TextUtils.isEmpty(webClientId)) {
                Logger2.warn("SFSDK", "GoogleLogin init failed. Google web client id is not set in manager console.");
                return;
            }

            Logger2.info("SFSDK", "Begin to call google login component. The current web client id:" + webClientId);
            // The options ask for the email and for an id token issued for this web client id,
            // which reportLogin later copies into the request.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(webClientId)
                    .build();
            signInClient = GoogleSignIn.getClient(context, gso);
            Logger2.info("SFSDK", "Google login initialized.");
            // Set only after the client has been assigned, so a true value means signInClient is
            // non-null; an exception anywhere in the block resets it to false.
            initialized = true;
        } catch (Exception e) {
            Logger2.error("SFSDK", "Google login init failed with exception.", e);
            initialized = false;
            e.printStackTrace();
        }
    }
}
