/*
 * Receives the result of the UserApi.platformLogin call that LoginHelper.performLogin starts, and
 * moves each outcome onto the UI thread. On success it hands off to LoginSuccessTask, which reads
 * the package-visible final fields below. On failure it dismisses the loading dialog, reports to
 * SFPlatformImpl, and logs out on a positive code. It then forwards the failure to the caller's
 * callback, if there is one.
 */
package com.sf.sdk.login;

import android.app.Activity;

import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.LoadingDialog;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.model.LoginRequest;
import com.sf.sdk.platform.LoginPlatforms;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.sdk.platform2.ThreadHelper;
import com.sf.sdk.request.RequestCallback;

class LoginCallback implements RequestCallback<SFUser> {
    final LoadingDialog loadingDialog;
    /**
     * silent holds performLogin's isSilent flag. visitor is true for platform 1.
     */
    final boolean silent;
    final boolean visitor;
    final LoginRequest request;
    final RequestCallback callback;
    final int platform;
    final Activity activity;

    LoginCallback(LoadingDialog loadingDialog, boolean silent, boolean visitor,
                   LoginRequest request, RequestCallback callback, int platform,
                   Activity activity) {
        this.loadingDialog = loadingDialog;
        this.silent = silent;
        this.visitor = visitor;
        this.request = request;
        this.callback = callback;
        this.platform = platform;
        this.activity = activity;
    }

    public void onLoginSuccess(SFUser user) {
        ThreadHelper.runOnUiThread(new LoginSuccessTask(this, user));
    }

    /**
     * The order matters: the dialog is closed before SFPlatformImpl is notified. Only a positive
     * code triggers logout. Example: code 3 logs out, but code 0 or -1 leaves the current session
     * in place. In both cases the caller's callback is invoked last.
     */
    public void onFailed(final int code, final String message) {
        Logger2.error("SFSDK", LoginPlatforms.getPlatformName(platform) + " login failed. code:" + code + "; message:" + message);
        ThreadHelper.runOnUiThread(new Runnable() {
            public void run() {
                DialogUtils.dismissDialog(loadingDialog);
                SFPlatformImpl.getInstance2().onLoginFailure(code, message);
                if (code > 0) {
                    SFPlatformImpl.getInstance2().logout(activity);
                }
                if (callback != null) {
                    callback.onFailed(code, message);
                }
            }
        });
    }

    /**
     * RequestCallback entry point. It only delegates to onLoginSuccess.
     */
    public void onSuccess(SFUser data) {
        onLoginSuccess(data);
    }
}
