/*
 * Declares the hooks an analytics back end receives from the SDK on top of PluginLifecycle,
 * covering init, account, purchase, role and error events plus a generic trackEvent. Shared state
 * such as the game id and user id is pushed in through setters, and addCommonParams supplies the
 * fields every event carries.
 */
package com.sf.sdk.analytics;

import com.sf.sdk.SFRequestListener;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.model.AccountDeletion;
import com.sf.sdk.model.PurchaseRecord2;
import com.sf.sdk.plugin.PluginLifecycle;

import java.util.List;
import java.util.Map;

public abstract interface EventTracker extends PluginLifecycle {
    public abstract void onTutorialCompleted(String tutorialId, String content);
    public abstract void onInitStart();
    public abstract void onAccountDeleted(AccountDeletion deletion);
    public abstract void onInternalError(String msg);
    public abstract void setGameId(String gameId);
    public abstract void onEmailVerify(String address, String type);
    public abstract void onParseError(String request, String response, String errorMsg);
    public abstract void onGameReview(float score, String comment);
    public abstract void onGameServerError(String type, String extra, String errorMsg);
    public abstract void onInviteFriend(String requestId, List friendIds);
    /**
     * accountType is compared with AccountType constants to choose the per-type event name.
     */
    public abstract void onLinkBegin(int accountType, SFUser user);
    public abstract void onLoginBegin(int accountType);
    /**
     * resumeFromBackground true marks a session resumed from the background; AnalyticsReporter
     * then skips the per-type success event.
     */
    public abstract void onLoginSuccess(SFUser user, boolean resumeFromBackground);
    public abstract void onRegister(SFUser user);
    public abstract void onPreRegistration(PurchaseRecord2 record);
    /**
     * eventName is used as the event name itself, so callers pass the final name, such as
     * "purchase_success".
     */
    public abstract void onPurchase(String eventName, SFOrder orderInfo, int sdkCode, String sdkMsg);
    /**
     * eventName also selects the stage: in AnalyticsReporter, "refresh_token",
     * "refresh_token_success" and "refresh_token_failed" set success and the http fields
     * differently.
     */
    public abstract void onTokenRefresh(String eventName, SFUser user, int sdkCode, String sdkMsg);
    public abstract void onRoleEvent(String eventName, SFRoleData role);
    public abstract void setUserId(String userId);
    /**
     * Adds the shared fields every event carries into params, changing that map in place.
     */
    public abstract void addCommonParams(String eventName, String gameId, Map params, SFRequestListener requestListener);
    /**
     * params may be null; AnalyticsReporter then uses an empty map.
     */
    public abstract void trackEvent(String eventName, Map params, SFRequestListener requestListener);
    public abstract boolean isOptedOut();
    public abstract void onInitFailed(int sdkCode, String sdkMsg);
    public abstract void onInitSuccess();
    public abstract void onLinkFailed(int sdkCode, String sdkMsg);
    public abstract void onLinkSuccess(SFUser user);
    public abstract void onLoginFailed(int sdkCode, String sdkMsg);
    public abstract void onLogout();

}
