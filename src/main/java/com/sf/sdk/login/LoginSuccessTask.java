/*
 * Finishes a successful login on the UI thread for LoginCallback. It dismisses the dialog, and for
 * a silent visitor login stores the request uid (the device uid set in performLogin) as the
 * visitor uid. It then logs the user into SFPlatformImpl and finally calls the caller's callback,
 * if there is one.
 */
package com.sf.sdk.login;

import com.sf.sdk.data.SFUser;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.sdk.util.DeviceIds;

class LoginSuccessTask implements Runnable {
    final LoginCallback loginCallback;
    final SFUser user;

    LoginSuccessTask(LoginCallback loginCallback, SFUser user) {
        this.loginCallback = loginCallback;
        this.user = user;
    }

    public void run() {
        DialogUtils.dismissDialog(loginCallback.loadingDialog);
        if (loginCallback.silent && loginCallback.visitor) {
            DeviceIds.saveVisitorUid(loginCallback.request.getUid());
        }
        SFPlatformImpl.getInstance2().loginUser(user);
        if (loginCallback.callback != null) {
            loginCallback.callback.onSuccess(user);
        }
    }
}
