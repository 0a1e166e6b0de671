/*
 * Stand-in for the Facebook SDK's LoginManager. A login starts the stand-in login screen,
 * com.facebook.FacebookActivity, for a result from the given activity or fragment with the one fixed
 * request code REQUEST_CODE; the screen answers at once with a locally made token and profile. The
 * starter's onActivityResult must hand that result to a CallbackManager, whose onActivityResult makes them
 * current and answers the callback registered on that manager. A test can make the next login cancel
 * (nextCancel).
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /** The companion object of the real class; reading it proves the class is there. */
    public static final Companion Companion = new Companion();

    /** Test hook: the next login is cancelled (used once). */
    public static boolean nextCancel;

    /** The one fixed request code every login's screen is started with (chosen for the stand-in). */
    public static final int REQUEST_CODE = 0xFB10;

    private static LoginManager instance;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;

    public static final class Companion {
    }

    /** The one instance. */
    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Log out: forgets the current token and profile. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public DefaultAudience getDefaultAudience() {
        return defaultAudience;
    }

    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
        return this;
    }

    /** Records the callback on the manager; a login's result reaches it through manager.onActivityResult. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.setLoginCallback(callback);
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        callbackManager.setLoginCallback(null);
    }

    /** Log in with read permissions from an activity; the result comes to its onActivityResult. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(loginIntent(activity, permissions), REQUEST_CODE);
    }

    /** Log in with read permissions from a platform fragment; the result comes to its onActivityResult. */
    public void logInWithReadPermissions(android.app.Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(loginIntent(fragment.getActivity(), permissions), REQUEST_CODE);
    }

    /**
     * Log in with read permissions from an androidx fragment; the result comes to its onActivityResult
     * (the stand-in's androidx Fragment is a platform fragment), whose owner hands it to callbackManager.
     */
    public void logInWithReadPermissions(Fragment fragment, CallbackManager callbackManager, Collection<String> permissions) {
        fragment.startActivityForResult(loginIntent(fragment.getActivity(), permissions), REQUEST_CODE);
    }

    /** The login screen's Intent; it takes the test hook (used once). */
    private static Intent loginIntent(Context context, Collection<String> permissions) {
        Intent intent = new Intent(context, FacebookActivity.class)
                .putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS,
                        permissions == null ? new ArrayList<String>() : new ArrayList<>(permissions));
        if (nextCancel) {
            intent.putExtra(FacebookActivity.EXTRA_CANCEL, true);
        }
        nextCancel = false;
        return intent;
    }
}
