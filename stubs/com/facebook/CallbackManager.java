/*
 * Stand-in for the Facebook SDK's CallbackManager (made by Factory.create()).
 * It holds the login callback that LoginManager.registerCallback records on it. A login starts
 * FacebookActivity for a result with LoginManager.REQUEST_CODE; whoever started it hands that result to a
 * manager's onActivityResult, and only that manager's callback hears it. The share and game-request
 * dialogs start no screen and answer their own callbacks directly, so a login is the only result pending.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    /** Set (or cleared with null) by LoginManager.registerCallback / unregisterCallback. */
    public synchronized void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /**
     * Returns whether the result belonged to a login. A login's result makes its token and profile
     * current on success, then answers this manager's login callback, if it has one.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE) {
            return false;
        }
        FacebookCallback<LoginResult> callback;
        synchronized (this) {
            callback = loginCallback;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            AccessToken token = FacebookActivity.tokenOf(data);
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(FacebookActivity.profileOf(data));
            if (callback != null) {
                callback.onSuccess(new LoginResult(token));
            }
        } else if (callback != null) {
            callback.onCancel();
        }
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
