package com.sf.sdk;

import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFUser;

/**
 * The game's main SDK callback, set once at init: init, login, logout, payment, exit, account
 * deletion and account link results.
 */
public interface SFSDKListener {

    void onInitSuccess();

    void onInitFailed(int code, String message);

    void onLoginSuccess(SFUser user);

    void onLoginFailed(int code, String message);

    void onLogout();

    void onPaymentSuccess(SFOrder order);

    void onPaymentFailed(int code, String message);

    void onExitGame();

    void onDeleted();

    void onLinkFailed(int code, String message);

    void onLinkSuccess(SFUser user);
}
