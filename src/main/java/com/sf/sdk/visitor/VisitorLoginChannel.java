/*
 * Logs in as a visitor by sending the device id as the login token for platform 1 through
 * LocalStore. If anything throws, it reports failure code 1006 instead.
 */
package com.sf.sdk.visitor;

import com.sf.sdk.login.BaseLoginChannel;
import com.sf.sdk.login.LocalStore;
import com.sf.sdk.host.ActivityHost;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.model.LoginRequest;
import com.sf.sdk.util.DeviceIds;

public class VisitorLoginChannel extends BaseLoginChannel {

    public VisitorLoginChannel() {
        // Id 1 matches "Visitor" in LoginPlatforms.
        this.platformId = 1;
    }

    private void sendLoginRequest(String deviceId) {
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setPlatformId(platformId);
        loginRequest.setToken(deviceId);

        LocalStore.getInstance().login(platformId, loginRequest);
    }

    @Override
    public void login(ActivityHost host) {
        try {
            // Initialization happens lazily on the first login.
            if (!initialized) {
                initializeVisitor();
            }
            Logger2.info("SFSDK", "Visitor login start...");
            sendLoginRequest(DeviceIds.getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.error("SFSDK", "Visitor login failed with exception:" + e.getMessage());
            // Exceptions such as a failing device-id lookup become a login failure callback
            // instead of propagating.
            LocalStore.getInstance().onLoginFailed(platformId, 1006, "Visitor login failed with exception:" + e.getMessage());
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void logout() {
        // Logout only logs a warning; no login state changes.
        Logger2.warn("SFSDK", "Visitor login doesn't support logout");
    }

    public void initializeVisitor() {
        Logger2.info("SFSDK", "Visitor login initialized.");
        initialized = true;
    }

}
