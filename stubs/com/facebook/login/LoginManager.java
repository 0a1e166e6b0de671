/*
 * Stand-in for the Facebook SDK's LoginManager. No Facebook screen exists here: a login (p, q, s) makes a
 * token and a profile locally from the app's package name, makes them current, and answers every
 * registered FacebookCallback on the main looper. A test can make the next login cancel (nextCancel) or
 * fail (nextError). Obfuscated names: j() = getInstance (the static field j is the companion object),
 * u() = logOut, h()/B() = get/setLoginBehavior, k()/D() = get/setDefaultAudience,
 * p(Activity, ..) / q(android.app.Fragment, ..) / s(androidx Fragment, CallbackManager, ..) = logIn.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LoginManager {
    /** The companion object of the real class; reading it proves the class is there. */
    public static final c j = new c();

    /** Test hooks: the next login is cancelled, or fails with this error (each used once). */
    public static boolean nextCancel;
    public static FacebookException nextError;
    /** The permissions the last login asked for. */
    public static Collection<String> lastPermissions;

    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static LoginManager instance;

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new LinkedHashMap<>();
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;

    public static final class c {
    }

    /** The one instance. */
    public static synchronized LoginManager j() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** Log out: forgets the current token and profile. */
    public void u() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public LoginBehavior h() {
        return loginBehavior;
    }

    public LoginManager B(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public DefaultAudience k() {
        return defaultAudience;
    }

    public LoginManager D(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
        return this;
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public synchronized void unregisterCallback(CallbackManager callbackManager) {
        callbacks.remove(callbackManager);
    }

    /** Log in with read permissions from an activity. */
    public void p(Activity activity, Collection<String> permissions) {
        logIn(activity, null, permissions);
    }

    /** Log in with read permissions from a platform fragment. */
    public void q(android.app.Fragment fragment, Collection<String> permissions) {
        logIn(fragment.getActivity(), null, permissions);
    }

    /** Log in with read permissions from an androidx fragment; the result goes to callbackManager's callback. */
    public void s(Fragment fragment, CallbackManager callbackManager, Collection<String> permissions) {
        logIn(fragment.getActivity(), callbackManager, permissions);
    }

    private void logIn(Context context, final CallbackManager only, Collection<String> permissions) {
        lastPermissions = permissions;
        final boolean cancel = nextCancel;
        final FacebookException error = nextError;
        nextCancel = false;
        nextError = null;
        final String packageName = context.getPackageName();
        final HashSet<String> granted = permissions == null ? new HashSet<String>() : new HashSet<>(permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<FacebookCallback<LoginResult>> targets;
                synchronized (LoginManager.this) {
                    targets = new ArrayList<>(callbacks.values());
                    if (only != null) {
                        targets.clear();
                        if (callbacks.containsKey(only)) {
                            targets.add(callbacks.get(only));
                        }
                    }
                }
                if (cancel || error != null) {
                    for (FacebookCallback<LoginResult> callback : targets) {
                        if (cancel) {
                            callback.onCancel();
                        } else {
                            callback.onError(error);
                        }
                    }
                    return;
                }
                String userId = String.valueOf(packageName.hashCode() & 0x7fffffff);
                Date expires = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS);
                AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""),
                        packageName, userId, granted, expires, expires);
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(userId, packageName,
                        Uri.parse("https://graph.facebook.com/" + userId + "/picture")));
                for (FacebookCallback<LoginResult> callback : targets) {
                    callback.onSuccess(new LoginResult(token, granted));
                }
            }
        });
    }
}
