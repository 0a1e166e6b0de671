/*
 * Runs the SDK's login flows. A silent start-up login refreshes a stored session or falls back to
 * visitor login. Platform login and account linking run once LocalStore.authorize yields a
 * LoginRequest. Token refresh goes through UserApi.autoLogin, and login records are uploaded. A
 * session's validity compares LoginStore's stored login time with the manager's current time.
 * Results from UserApi are moved to the UI thread with ThreadHelper.runOnUiThread. Failures are
 * reported to SFPlatformImpl and then passed on to an optional caller callback.
 */
package com.sf.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.safedk.android.utils.Logger;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.common.constants.ErrorCode;
import com.sf.sdk.config.AccountType;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.dialog.LoadingDialog;
import com.sf.sdk.host.ActivityHelper;
import com.sf.sdk.host.ActivityHost;
import com.sf.sdk.host.FragmentActivityHelper;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.model.LoginRecord;
import com.sf.sdk.model.LoginRequest;
import com.sf.sdk.platform.LoginPlatforms;
import com.sf.sdk.platform2.NetworkMonitor;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.sdk.platform2.ThreadHelper;
import com.sf.sdk.request.RequestCallback;
import com.sf.sdk.store.LoginStore;
import com.sf.sdk.ui.activity.LoginPage;
import com.sf.sdk.user.LoginRecordUploader;
import com.sf.sdk.user.UserApi;
import com.sf.sdk.util.DeviceIds;
import com.sf.sdk.util.ResourceUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login, account link and token refresh flows.
 */
public class LoginHelper {

    /**
     * True only for a visitor account whose error is neither USER_FORBID nor
     * ACCOUNT_REFUND_FORBID. In refreshToken, true means the stored user is cleared and a new
     * visitor login starts. False means the session is cleared instead.
     */
    private static boolean isRetryableError(int errorCode, int accountType) {
        if (errorCode != ErrorCode.USER_FORBID && errorCode != ErrorCode.ACCOUNT_REFUND_FORBID) {
            return accountType == AccountType.Visitor;
        }
        return false;
    }

    /**
     * A FragmentActivity gets the fragment-aware helper. Any other Activity gets the plain one.
     */
    public static ActivityHost wrapActivity(Activity activity) {
        if (activity instanceof FragmentActivity) {
            return new ActivityHost(FragmentActivityHelper.wrap((FragmentActivity) activity));
        }
        return new ActivityHost(ActivityHelper.wrap(activity));
    }

    /**
     * Null users and users without a uid or token are invalid. Elapsed time is converted from
     * milliseconds to seconds. The session stays valid until 60 seconds before expiry. Example:
     * with expiry 2592000 s, 2591950 s elapsed exceeds 2591940, so the session is invalid. A
     * negative elapsed value, from a clock set back, still counts as valid.
     */
    public static boolean isSessionValid(SFUser user) {
        if (user == null || TextUtils.isEmpty(user.getUid()) || TextUtils.isEmpty(user.getToken())) {
            return false;
        }
        // Default expiry: 30 days in seconds
        if (user.getExpiredTime() == 0) {
            // This mutates the caller's user object, so a later refreshToken on the same object
            // starts from this expiry.
            user.setExpiredTime(2592000);
        }
        long loginTime = LoginStore.getLoginTime();
        long elapsed = (SdkSettings.getInstance().getManager().getCurrentTime() - loginTime) / 1000L;
        return elapsed <= user.getExpiredTime() - 60;
    }

    /**
     * A valid stored session is refreshed. Otherwise, including when no user is stored, login
     * falls back to a visitor login with the uid from DeviceIds.getVisitorUid.
     */
    public static void silentLogin(final Activity activity) {
        SFUser user = LoginStore.getLoginUser();
        if (user != null && isSessionValid(user)) {
            Logger2.info("SFSDK", "Start silent login. The last login uid:" + user.getUid());
            refreshToken(activity, user);
        } else {
            String visitorUid = DeviceIds.getVisitorUid();
            Logger2.info("SFSDK", "Start silent login. The visitor login uid:" + visitorUid);
            visitorLogin(activity, visitorUid);
        }
    }

    /**
     * Binds the authorized platform to the given user. The dialog is shown before the request and
     * dismissed on both outcomes before SFPlatformImpl is notified. The caller's callback always
     * comes last, on the UI thread.
     */
    private static void linkAccount(final Activity activity, final LoginRequest request,
                                      final SFUser user, boolean showDialog, RequestCallback<SFUser> callback) {
        final LoadingDialog loadingDialog = DialogUtils.showDialog(activity, showDialog);
        final int platform = request.getPlatform();
        UserApi.bindPlatform(request, user, new RequestCallback<SFUser>() {
            public void onLinkSuccess(final SFUser data) {
                ThreadHelper.runOnUiThread(new Runnable() {
                    public void run() {
                        DialogUtils.dismissDialog(loadingDialog);
                        SFPlatformImpl.getInstance2().handleLinkSuccess(data);
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    }
                });
            }

            public void onFailed(final int code, final String message) {
                Logger2.error("SFSDK", LoginPlatforms.getPlatformName(platform) + " link failed. code:" + code + "; message:" + message);
                ThreadHelper.runOnUiThread(new Runnable() {
                    public void run() {
                        DialogUtils.dismissDialog(loadingDialog);
                        SFPlatformImpl.getInstance2().onLinkFailure(code, message);
                        if (callback != null) {
                            callback.onFailed(code, message);
                        }
                    }
                });
            }

            public void onSuccess(final SFUser data) {
                onLinkSuccess(data);
            }
        });
    }

    /**
     * The server's new-account flag wins. Otherwise the account counts as new only if it
     * registered less than 600000 ms ago and its uid is not in LoginStore's register list.
     * Example: registered at 1000000 with server time 1300000 gives an elapsed 300000, so the
     * result is true if the uid is unlisted. Non-positive times, or a server time before
     * registration, give false. A null list gives true.
     */
    public static boolean isRecentNewAccount(SFUser user) {
        if (user.isNewAccount()) {
            return true;
        }
        long registerTime = user.getRegisterTime();
        long serverTime = SdkSettings.getInstance().getManager().getServerTime();
        long elapsed = serverTime - registerTime;
        // Accounts registered within the last 10 minutes count as new
        if (registerTime <= 0 || serverTime <= 0 || elapsed < 0 || elapsed >= 600000) {
            return false;
        }
        List<String> registeredAccounts = LoginStore.getRegisterAccounts();
        return registeredAccounts == null || !registeredAccounts.contains(user.getUid());
    }

    /**
     * For a silent visitor login the request uid is replaced with the device uid, and
     * LoginSuccessTask later saves that uid as the visitor uid. visitorLogin passes isSilent
     * false, so its given uid is kept and not saved. loginWithPlatform passes true.
     */
    private static void performLogin(final Activity activity, final LoginRequest request,
                                       final boolean isSilent, boolean showDialog, RequestCallback<SFUser> callback) {
        final LoadingDialog loadingDialog = DialogUtils.showDialog(activity, showDialog);
        final int platform = request.getPlatform();
        boolean isVisitor = platform == AccountType.Visitor;

        if (isSilent && isVisitor) {
            request.setUid(DeviceIds.getDeviceUid());
            Logger2.info("SFSDK", "Visitor login uid:" + request.getUid());
        }

        UserApi.platformLogin(request, new LoginCallback(loadingDialog, isSilent, isVisitor,
                request, callback, platform, activity));
    }

    /**
     * The user is handed to SFPlatformImpl as logged in before any network check, so the game
     * proceeds even offline. Remaining expiry is the stored expiry minus the elapsed seconds.
     * Example: 2592000 s with 86400 s elapsed becomes 2505600. When offline, a login record is
     * stored and the failure is reported to analytics, with no retry.
     */
    public static void refreshToken(final Activity activity, final SFUser user) {
        AnalyticsManager.getInstance().refreshToken("refresh_token", user);
        long loginTime = LoginStore.getLoginTime();
        long serverTime = SdkSettings.getInstance().getManager().getCurrentTime();
        long expiredTime = user.getExpiredTime() - (serverTime - loginTime) / 1000L;
        user.setExpiredTime(expiredTime);
        SFPlatformImpl.getInstance2().handleLoginSuccess(user, false);

        if (!NetworkMonitor.getInstance().isConnected()) {
            String message = ResourceUtil.getString(activity, "R.string.sf_error_network_error");
            LoginStore.addLoginRecord(user.getUid());
            AnalyticsManager.getInstance().notifyRefreshToken("refresh_token_failed", user, ErrorCode.NETWORK_ERROR, message);
        } else {
            UserApi.autoLogin(user.getAccountType(), user.getUid(), user.getName(), user.getToken(), new RequestCallback<SFUser>() {
                public void onRefreshSuccess(final SFUser data) {
                    Logger2.info("SFSDK", "Token refresh success.");
                    ThreadHelper.runOnUiThread(new Runnable() {
                        public void run() {
                            AnalyticsManager.getInstance().refreshToken("refresh_token_success", user);
                            SFPlatformImpl.getInstance2().setCurrentUser(data);
                        }
                    });
                }

                public void onFailed(final int code, final String message) {
                    Logger2.info("SFSDK", "Token refresh failed. code:" + code + "; message:" + message);
                    ThreadHelper.runOnUiThread(new Runnable() {
                        public void run() {
                            AnalyticsManager.getInstance().notifyRefreshToken("refresh_token_failed", user, code, message);
                            // A positive code is a server rejection, handled through
                            // isRetryableError. A code of zero or below is treated like the
                            // offline case: only a login record is added, and the already-active
                            // session is kept.
                            if (code > 0) {
                                if (LoginHelper.isRetryableError(code, user.getAccountType())) {
                                    LoginStore.clearUser();
                                    LoginHelper.visitorLogin(activity, DeviceIds.getVisitorUid());
                                } else {
                                    SFPlatformImpl.getInstance2().clearSession(activity);
                                }
                            } else {
                                LoginStore.addLoginRecord(user.getUid());
                            }
                        }
                    });
                }

                public void onSuccess(final SFUser data) {
                    onRefreshSuccess(data);
                }
            });
        }
    }

    /**
     * Analytics is notified before authorization. No dialog exists yet at this point, since
     * performLogin shows it. An authorize failure is therefore reported straight to SFPlatformImpl
     * and the callback, on the thread authorize calls back on.
     */
    public static void loginWithPlatform(final Activity activity, final int platform,
                                           final boolean showDialog,
                                           final RequestCallback<SFUser> callback) {
        AnalyticsManager.getInstance().notifyLoginBegin(platform);
        ActivityHost activityHost = wrapActivity(activity);
        LocalStore.getInstance().authorize(activityHost, platform, new SFRequestResultListener<LoginRequest>() {
            public void onRequestSuccess(final LoginRequest request) {
                performLogin(activity, request, true, showDialog, callback);
            }

            public void onFailed(final int code, final String message) {
                Logger2.error("SFSDK", LoginPlatforms.getPlatformName(platform) + " login failed. code:" + code + "; message:" + message);
                SFPlatformImpl.getInstance2().onLoginFailure(code, message);
                if (callback != null) {
                    callback.onFailed(code, message);
                }
            }

            public void onSuccess(final LoginRequest data) {
                onRequestSuccess(data);
            }
        });
    }

    /**
     * The current user is captured before authorization starts, and that user is the one linked.
     * Unlike loginWithPlatform, an authorize failure here is moved to the UI thread.
     */
    public static void linkWithPlatform(final Activity activity, final int platform,
                                          final boolean showDialog,
                                          final RequestCallback<SFUser> callback) {
        final SFUser currentUser = SFPlatformImpl.getInstance2().getCurrentUser();
        AnalyticsManager.getInstance().notifyLinkBegin(platform, currentUser);
        ActivityHost activityHost = wrapActivity(activity);
        LocalStore.getInstance().authorize(activityHost, platform, new SFRequestResultListener<LoginRequest>() {
            public void onRequestSuccess(final LoginRequest request) {
                linkAccount(activity, request, currentUser, showDialog, callback);
            }

            public void onFailed(final int code, final String message) {
                Logger2.error("SFSDK", LoginPlatforms.getPlatformName(platform) + " linked failed. code:" + code + "; message:" + message);
                ThreadHelper.runOnUiThread(new Runnable() {
                    public void run() {
                        SFPlatformImpl.getInstance2().onLinkFailure(code, message);
                        if (callback != null) {
                            callback.onFailed(code, message);
                        }
                    }
                });
            }

            public void onSuccess(final LoginRequest data) {
                onRequestSuccess(data);
            }
        });
    }

    /**
     * One timestamp is used for every record, and negative durations are clamped to 0. A record
     * that fails JSON building is skipped. An empty list still uploads an empty array. On failure
     * the whole list is saved back to LoginStore. On success the records are only logged.
     */
    public static void uploadLoginRecords(final List<LoginRecord> records) {
        long currentTime = System.currentTimeMillis();
        JSONArray jsonArray = new JSONArray();
        for (LoginRecord record : records) {
            try {
                JSONObject recordJson = new JSONObject();
                recordJson.putOpt("uid", record.getUid());
                recordJson.putOpt("duration", Math.max(0L, record.getDuration(currentTime)));
                recordJson.putOpt("eventname", "loginlog");
                jsonArray.put(recordJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LoginRecordUploader.upload(jsonArray, new RequestCallback<Void>() {
            public void onUploadSuccess(Void data) {
                Logger2.info("SFSDK", "Upload login record successfully.[" + records.size() + " records]");
            }

            public void onFailed(int code, String message) {
                Logger2.error("SFSDK", "Upload login record failed. code:" + code + "; message:" + message);
                LoginStore.saveLoginRecords(records);
            }

            public void onSuccess(Void data) {
                onUploadSuccess(data);
            }
        });
    }

    /**
     * Runs with no dialog and no caller callback. Because isSilent is false, the given uid is sent
     * unchanged and is not saved again as the visitor uid.
     */
    public static void visitorLogin(Activity activity, String visitorUid) {
        final LoginRequest request = new LoginRequest();
        request.setUid(visitorUid);
        request.setPlatform(AccountType.Visitor);
        AnalyticsManager.getInstance().notifyLoginBegin(request.getPlatform());
        performLogin(activity, request, false, false, null);
    }

    /**
     * Same session check as silentLogin, but an invalid or missing session opens LoginPage instead
     * of logging in as a visitor.
     */
    public static void startLoginFlow(Activity activity) {
        SFUser user = LoginStore.getLoginUser();
        if (user != null && isSessionValid(user)) {
            refreshToken(activity, user);
        } else {
            Intent intent = new Intent(activity, LoginPage.class);
            startActivity(activity, intent);
        }
    }

    /**
     * A null intent is ignored. Otherwise the activity starts it directly.
     */
    public static void startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
