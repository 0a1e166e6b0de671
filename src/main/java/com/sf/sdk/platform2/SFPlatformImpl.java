/*
 * Implements the SDK's public platform facade as a lazily created process-wide singleton, which
 * games call for init, login, payment, account linking, sharing, reviews and event tracking. Most
 * entry points first check the shared volatile flags and currentUser, then hand off to login,
 * payment, order and analytics helpers. Initialization runs init, then DomainConfigTask on a
 * background thread, then onDomainConfigReady, then a cached or requested LoginConfig, and finally
 * onInitSuccess on the UI thread, which notifies the game and replays a login queued meanwhile.
 * Login, link and logout results return through handleLoginSuccess, onLoginFailure,
 * handleLinkSuccess and clearSession, which update currentUser and accountTypes before notifying
 * SFSDKListener. Most network callbacks are posted to the UI thread before they reach game
 * listeners.
 */
package com.sf.sdk.platform2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.safedk.android.utils.Logger;
import com.sf.sdk.SFFirebaseMessagingListener;
import com.sf.sdk.SFLocaleCurrencyListener;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.SFResultListener;
import com.sf.sdk.SFSDKListener;
import com.sf.sdk.common.constants.ErrorCode;
import com.sf.sdk.config.AccountType;
import com.sf.sdk.user.OrderApi;
import com.sf.sdk.user.RoleApi;
import com.sf.sdk.user.UserApi;
import com.sf.sdk.user.UserSync;
import com.sf.sdk.data.SFAccount;
import com.sf.sdk.data.SFAppsFlyerData;
import com.sf.sdk.data.SFFirebaseData;
import com.sf.sdk.data.SFFirebaseMessage;
import com.sf.sdk.data.SFGameContent;
import com.sf.sdk.data.SFHuaWeiData;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFProfile;
import com.sf.sdk.data.SFRefund;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFShareContent;
import com.sf.sdk.data.SFThinkingData;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.util.ResourceUtil;
import com.sf.sdk.model.ThirdPayInfo;
import com.sf.sdk.ui.activity.CancellationPage;
import com.sf.sdk.ui.activity.ContactPage;
import com.sf.sdk.ui.activity.LinkPage;
import com.sf.sdk.ui.activity.LoginPage;
import com.sf.sdk.ui.activity.UserCenterPage;
import com.sf.sdk.ui.activity.WebViewPage;
import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.app2.AppInitializer;
import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.base.PaymentManager;
import com.sf.sdk.login.LocalStore;
import com.sf.sdk.callback.Callback;
import com.sf.sdk.config2.LoginConfig;
import com.sf.sdk.config2.ResourceConfig;
import com.sf.sdk.config2.SdkTargetHolder;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.lifecycle.AppStartTracker;
import com.sf.sdk.login.AppInfo;
import com.sf.sdk.login.DialogUtils;
import com.sf.sdk.login.LoginHelper;
import com.sf.sdk.util.ConfigCodec;
import com.sf.sdk.util.DeviceIds;
import com.sf.sdk.util.ErrorUtil;
import com.sf.sdk.util.LocalStorage;
import com.sf.sdk.util.PluginFactory;
import com.sf.sdk.host.ActivityHost;
import com.sf.sdk.model.AccountDeletion;
import com.sf.sdk.model.DomainConfig;
import com.sf.sdk.model.LoginRequest;
import com.sf.sdk.model.SdkProvider;
import com.sf.sdk.dialog.LoadingDialog;
import com.sf.sdk.dialog.MessageDialog;
import com.sf.sdk.play.ActivityChecker;
import com.sf.sdk.plugin.PluginManager;
import com.sf.sdk.failover.FailoverHandler;
import com.sf.sdk.appsflyer2.AppsFlyerHelper;
import com.sf.sdk.request.RequestCallback;
import com.sf.sdk.facebook2.FacebookHelper;
import com.sf.sdk.store.LoginStore;
import com.sf.sdk.store.PlatformStore;
import com.sf.sdk.thinkingdata.ThinkingDataBridge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONObject;

public class SFPlatformImpl extends SFPlatform {

    /**
     * Set in the constructor from AppInitializer, then replaced by init(Application) and by
     * init(Activity, ...); toasts, URL opening and string lookups without an activity use it.
     */
    private Context appContext;
    /**
     * Null means no user is logged in, and most entry points refuse to proceed while it is null.
     * Set by handleLoginSuccess, handleLinkSuccess and setCurrentUser; cleared by init,
     * clearSession and onAccountDeleted.
     */
    private SFUser currentUser;
    /**
     * Read only by onLoginFailure, to build the customer service URL for a refund-forbidden login;
     * cleared on link success, logout and account deletion.
     */
    private SFUser refundUser;
    /**
     * Set on every init call; every use is null-checked, so callbacks fired before init are
     * dropped.
     */
    private SFSDKListener sdkListener;
    /**
     * Created lazily by getStorePlatform; read it only through that getter.
     */
    private Platform storePlatform;
    /**
     * Last role accepted by submit or openThirdPay, kept for later readers through
     * getCurrentRoleData.
     */
    private SFRoleData currentRoleData;
    /**
     * Filled by setPlatform, or on the worker pool in init(Application) from PlatformStore, with
     * ResourceConfig as the fallback.
     */
    private String platformId;
    private String platformChannel;
    /**
     * Also re-invoked by setFirebaseToken, so a token that arrives before the listener is
     * delivered once the listener is set.
     */
    private SFFirebaseMessagingListener firebaseMessagingListener;
    /**
     * Delivered to localeCurrencyListener whenever both are non-null; the listener receives this
     * same list object, so a later clear in loadLocaleCurrencies empties what the listener holds.
     */
    private List localeCurrencyList;
    private SFLocaleCurrencyListener localeCurrencyListener;
    /**
     * Cached so setFirebaseMessagingListener can replay the token to a listener registered later.
     */
    private String firebaseToken;

    private long configTime;
    /**
     * Wall-clock milliseconds of the last successful login, or 0 after clearSession; configTime
     * changes only through its setter.
     */
    private long loginTime;
    /**
     * SystemClock.elapsedRealtime of the last purchase check made on resume; used to limit those
     * checks to one a minute.
     */
    private long lastMemoryCheckTime;
    /**
     * Result of the last successful checkThirdPay; openThirdPay does nothing unless this is
     * non-null and enabled, and logout or deletion clears it.
     */
    private ThirdPayInfo thirdPayResult;
    private SocialShare socialShare;

    /**
     * True only after the server returns a LoginConfig. A config read from local storage leaves it
     * false, so a network reconnect still fetches a fresh one through retryInitIfNeeded.
     */
    private volatile boolean configReady = false;
    /**
     * These flags are written from background network callbacks and read on the UI thread, hence
     * volatile. initializing covers the span between a domain config becoming ready and the init
     * result.
     */
    private volatile boolean initialized = false;
    private volatile boolean initializing = false;
    /**
     * Set only on the silent-login path and cleared by handleLoginSuccess and onLoginFailure;
     * while it is true login shows a loading toast instead of starting a second login.
     */
    private volatile boolean loggingIn = false;
    /**
     * Set when login is called during initialization; onInitSuccess replays the login, and a
     * failed init reports it to the game as a login failure.
     */
    private volatile boolean loginPending = false;
    private volatile boolean debugMode = false;

    /**
     * Account types linked to the current user, filled by updateAccountTypes from linkDetails.
     * Empty means not yet fetched or a failed fetch, which the switchAccount methods treat as
     * needing a fetch; a TreeSet collapses duplicate types.
     */
    private final Set accountTypes = new TreeSet();

    /**
     * On reconnect, retries the server config fetch if init ran only from cache, and uploads
     * stored login records; a disconnect only logs.
     */
    private final NetworkMonitor.NetworkListener networkListener = new NetworkMonitor.NetworkListener() {
        @Override
        public void onNetworkChanged(boolean connected, String status) {
            Logger2.info("SFSDK", "The network type changed:" + status);
            if (connected) {
                retryInitIfNeeded();
                uploadPendingEvents();
            }
        }
    };

    /**
     * Tracks the current activity for getCurrentActivity. On each resume after init with a
     * logged-in user it runs the throttled purchase check, and it always runs the plugin manager's
     * delayed tasks.
     */
    private final AppStartTracker activityLifecycleCallbacks = new AppStartTracker() {

        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            if (initialized && currentUser != null) {
                trackActivityResumed(activity);
            }
            PluginManager.getInstance().runDelayedTasks();
        }
    };

    /**
     * Holder idiom: the instance is built on the first getInstance2 call, and the JVM's class
     * initialization makes that creation thread-safe without locking.
     */
    private static abstract class SingletonHolder {
        private static final SFPlatformImpl instance = new SFPlatformImpl();
    }

    public static SFPlatformImpl getInstance2() {
        return SingletonHolder.instance;
    }

    /**
     * Captures the application early so the instance is usable before either init method runs.
     */
    private SFPlatformImpl() {
        appContext = AppInitializer.getApplication();
    }

    @Override
    public SFFirebaseData getFirebaseData() {
        SFFirebaseData data = SdkSettings.getInstance().getFirebaseData();
        if (data == null) {
            return null;
        }
        if (!TextUtils.isEmpty(firebaseToken)) {
            data.setFirebaseMessagingToken(firebaseToken);
        }
        return data;
    }

    @Override
    public SFHuaWeiData getHuaWeiData() {
        return SdkSettings.getInstance().getHuaWeiData();
    }

    public String getPlatformChannel() {
        return platformChannel;
    }

    @Override
    public void setPlatform(String id, String channel) {
        // Ignores the call unless both values are non-empty, so a partial pair never overwrites or
        // persists over a stored one.
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(channel)) {
            platformId = id;
            platformChannel = channel;
            PlatformStore.savePlatform(id, channel);
        }
    }

    @Override
    public void setFirebaseMessagingListener(SFFirebaseMessagingListener listener) {
        this.firebaseMessagingListener = listener;
        if (firebaseMessagingListener == null || TextUtils.isEmpty(firebaseToken)) {
            return;
        }
        firebaseMessagingListener.onFirebaseToken(firebaseToken);
    }

    @Override
    public void setLocaleCurrencyListener(SFLocaleCurrencyListener listener) {
        localeCurrencyListener = listener;
        if (localeCurrencyListener == null || localeCurrencyList == null) {
            return;
        }
        localeCurrencyListener.onLocaleCurrency(localeCurrencyList);
    }

    @Override
    public void init(Activity activity, SFSDKListener listener) {
        ResourceConfig resource = SdkSettings.getInstance().getResourceConfig();
        int deviceOrientation = Objects.equals(
                resource.getAppOrientation(), String.valueOf(2)) ? 2 : 1;
        this.init(activity, new SFInitParams.Builder()
                .setAppID(resource.getAppId())
                .setAppKey(resource.getAppKey())
                .setOrientation(deviceOrientation)
                .build(), listener);
    }

    @Override
    public void init(Activity activity, SFInitParams params, SFSDKListener listener) {
        if (listener == null || params == null || TextUtils.isEmpty(params.getAppID()) || TextUtils.isEmpty(params.getAppKey())) {
            throw new RuntimeException("The initialization parameter is invalid.");
        }
        sdkListener = listener;
        // Every init drops the in-memory user without calling onLogout, so the game must log in
        // again after re-initializing.
        currentUser = null;
        appContext = activity.getApplication();
        // A repeat init after a completed one skips the network work and replays onInitSuccess,
        // which re-runs plugin setup and the listener callback.
        if (initialized && SdkSettings.getInstance().getConfigValue() != null) {
            onInitSuccess(activity);
            return;
        }
        String locale = ResourceUtil.getLanguage(appContext);
        String version = AppInfo.getSdkVersion();
        String deviceID = getInstance2().getDeviceID();
        Logger2.info("SFSDK", "Sdk start to initialize. The version is " + version + ". The platform is " + platformChannel + ".");
        Logger2.info("SFSDK", "The deviceId is " + deviceID + ". The language is " + locale + ".");
        SdkSettings.getInstance().setInitParams(params);
        AnalyticsManager.getInstance().notifyInitStart();
        // The network monitor may already be registered by the idle handler in init(Application);
        // registering is skipped in that case.
        if (!NetworkMonitor.getInstance().isRegistered()) {
            NetworkMonitor.getInstance().register();
        }
        NetworkMonitor.getInstance().addListener(networkListener);
        // Domain config loading runs off the calling thread; it leads to onDomainConfigReady,
        // which sets initializing.
        ThreadHelper.runInBackground(new DomainConfigTask(this, activity));
    }

    @Override
    public void login(Activity activity) {
        if (initializing) {
            loginPending = true;
            Logger2.warn("SFSDK", "Sdk is now initializing, login will be called after init.");
            return;
        }
        // Calls the listener directly instead of onLoginFailure, so this case shows no toast and
        // records no analytics event.
        if (!initialized) {
            String message = ResourceUtil.getString(activity, "R.string.sf_not_init");
            Logger2.info("SFSDK", message);
            if (sdkListener != null) {
                sdkListener.onLoginFailed(ErrorCode.FAILED, message);
            }
            return;
        }
        if (!SdkSettings.getInstance().isLoginEnabled()) {
            String message = ResourceUtil.getString(activity, "R.string.sf_error_login_closed");
            Logger2.info("SFSDK", message);
            onLoginFailure(ErrorCode.FAILED, message);
            return;
        }
        if (loggingIn) {
            ResourceUtil.showToast(activity, ResourceUtil.getString(activity, "R.string.sf_loading"));
            return;
        }
        // Only the silent path sets loggingIn; the full login flow starts without it, so repeated
        // calls are not blocked on that path.
        if (SdkSettings.getInstance().isTermsSkipped()) {
            loggingIn = true;
            LoginHelper.silentLogin(activity);
        } else {
            LoginHelper.startLoginFlow(activity);
        }
    }

    @Override
    public void logout(Activity activity) {
        Logger2.info("SFSDK", "Sdk logout called");
        if (currentUser == null) {
            return;
        }
        clearSession(activity);
    }

    @Override
    public void service(Activity activity) {
        // A finishing or destroyed activity is ignored with no feedback, because a page or toast
        // could not be shown on it.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!initialized) {
            ResourceUtil.showToast(activity, "R.string.sf_not_init");
            return;
        }
        // Restores domain and init config from local storage if they are missing, before the
        // contact page opens.
        loadCachedConfigs();
        Intent customerIntent = new Intent(activity, ContactPage.class);
        // The same ContactPage serves both customer service and community; this extra is false
        // here and true in community(Activity).
        customerIntent.putExtra("sf.enter.community", false);
        startActivityLogged(activity, customerIntent);
    }

    @Override
    public void pay(Activity activity, SFOrder order) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!initialized) {
            onPaymentFailure(ErrorCode.FAILED, ResourceUtil.getString(activity, "R.string.sf_not_init"));
            return;
        }
        if (currentUser == null) {
            String message = ResourceUtil.getString(activity, "R.string.sf_user_not_login");
            Logger2.error("SFSDK", message);
            onPaymentFailure(ErrorCode.FAILED, message);
            return;
        }
        if (!SdkSettings.getInstance().isPaymentEnabled()) {
            String message = ResourceUtil.getString(activity, "R.string.sf_pay_closed");
            Logger2.error("SFSDK", message);
            onPaymentFailure(ErrorCode.FAILED, message);
            return;
        }
        if (NetworkMonitor.getInstance().isConnected()) {
            PaymentManager.getInstance().pay(activity, order, currentUser);
        } else {
            onPaymentFailure(ErrorCode.NETWORK_ERROR, ResourceUtil.getString(activity, "R.string.sf_error_network_error"));
        }
    }

    @Override
    public void preRegistration(Activity activity, SFRequestResultListener listener) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!initialized) {
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, ResourceUtil.getString(activity, "R.string.sf_not_init"));
            }
            return;
        }
        if (currentUser == null) {
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, ResourceUtil.getString(activity, "R.string.sf_user_not_login"));
            }
            return;
        }
        PaymentManager.getInstance().preRegister(activity, listener);
    }

    @Override
    public void community(Activity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (!initialized) {
            ResourceUtil.showToast(activity, "R.string.sf_not_init");
            return;
        }
        LoginConfig.CommunityLinks links = SdkSettings.getInstance().getCommunityLinks();
        // Requires at least one configured community link; otherwise a data error toast is shown
        // and no page opens.
        if (links == null || !links.hasAnyLink()) {
            ResourceUtil.showToast(activity, "R.string.sf_error_data_exception");
            return;
        }
        loadCachedConfigs();
        Intent communityIntent = new Intent(activity, ContactPage.class);
        communityIntent.putExtra("sf.enter.community", true);
        startActivityLogged(activity, communityIntent);
    }

    @Override
    public void community(String platform, SFRequestListener listener) {
        if (!initialized) {
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, ResourceUtil.getString(appContext, "R.string.sf_not_init"));
            }
            return;
        }
        LoginConfig.CommunityLinks links = SdkSettings.getInstance().getCommunityLinks();
        String link;
        if (links == null) {
            link = null;
        } else {
            link = links.getLinkByPlatform(platform);
        }
        if (TextUtils.isEmpty(link)) {
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, ResourceUtil.getString(appContext, "R.string.sf_error_data_exception"));
            }
            return;
        }
        boolean opened = AppInfo.openUrl(appContext, link);
        if (listener != null) {
            if (opened) {
                listener.onSuccess();
            } else {
                listener.onFailed(ErrorCode.FAILED, ResourceUtil.getString(appContext, "R.string.sf_error_data_exception"));
            }
        }
    }

    @Override
    public void linkAccount(Activity activity) {
        if (!initialized) {
            String message = ResourceUtil.getString(activity, "R.string.sf_not_init");
            Logger2.info("SFSDK", message);
            onLinkFailure(ErrorCode.FAILED, message);
            return;
        }
        if (currentUser == null) {
            String message = ResourceUtil.getString(activity, "R.string.sf_user_not_login");
            Logger2.info("SFSDK", message);
            onLinkFailure(ErrorCode.FAILED, message);
            return;
        }
        startActivityForResultLogged(activity, new Intent(activity, LinkPage.class), 8001);
    }

    @Override
    public void linkAccount(Activity activity, int platformType) {
        if (!initialized) {
            String message = ResourceUtil.getString(activity, "R.string.sf_not_init");
            Logger2.info("SFSDK", message);
            onLinkFailure(ErrorCode.FAILED, message);
            return;
        }
        if (currentUser == null) {
            String message = ResourceUtil.getString(activity, "R.string.sf_user_not_login");
            Logger2.info("SFSDK", message);
            onLinkFailure(ErrorCode.FAILED, message);
            return;
        }
        if (NetworkMonitor.getInstance().isConnected()) {
            LoginHelper.linkWithPlatform(activity, platformType, true, null);
        } else {
            onLinkFailure(ErrorCode.NETWORK_ERROR, ResourceUtil.getString(activity, "R.string.sf_error_network_error"));
        }
    }

    @Override
    public void switchAccount(Activity activity) {
        if (!initialized) {
            String message = ResourceUtil.getString(activity, "R.string.sf_not_init");
            Logger2.info("SFSDK", message);
            onLoginFailure(ErrorCode.FAILED, message);
            return;
        }
        Runnable loginRunnable = new Runnable() {

            @Override
            public void run() {
                Intent switchIntent = new Intent(activity, LoginPage.class);
                startActivityForResultLogged(activity, switchIntent, 8002);
            }
        };
        // Runs at once for any non-visitor, or when accountTypes is already known. The fetch below
        // happens only when isSingleAccountLogin is true and the set is empty.
        if (!isSingleAccountLogin() || !accountTypes.isEmpty()) {
            loginRunnable.run();
            return;
        }
        LoadingDialog dialog = DialogUtils.showDialog(activity, true);
        fetchLinkDetails(new Consumer<List>() {

            @Override
            public void accept(List list) {
                DialogUtils.dismissDialog(dialog);
                loginRunnable.run();
            }
        });
    }

    @Override
    public void switchAccount(Activity activity, int platformType) {
        if (!initialized) {
            String message = ResourceUtil.getString(activity, "R.string.sf_not_init");
            Logger2.info("SFSDK", message);
            onLoginFailure(ErrorCode.FAILED, message);
            return;
        }
        if (!NetworkMonitor.getInstance().isConnected()) {
            onLoginFailure(ErrorCode.NETWORK_ERROR, ResourceUtil.getString(activity, "R.string.sf_error_network_error"));
            return;
        }
        Runnable loginRunnable = new Runnable() {

            @Override
            public void run() {
                LoginHelper.loginWithPlatform(activity, platformType, true, null);
            }
        };
        if (currentUser == null || currentUser.getAccountType() != AccountType.Visitor) {
            loginRunnable.run();
            return;
        }
        // A visitor with known linked types always gets the dialog here, even when the types
        // include more than Visitor.
        if (!accountTypes.isEmpty()) {
            InitHelper.showVisitorDialog(activity, loginRunnable);
            return;
        }
        LoadingDialog dialog = DialogUtils.showDialog(activity, true);
        // After the fetch, a visitor with other linked accounts switches directly. With {Visitor}
        // or a failed fetch the set stays single, so the dialog is shown.
        fetchLinkDetails(new Consumer<List>() {

            @Override
            public void accept(List list) {
                DialogUtils.dismissDialog(dialog);
                if (!isSingleAccountLogin()) {
                    loginRunnable.run();
                } else {
                    InitHelper.showVisitorDialog(activity, loginRunnable);
                }
            }
        });
    }

    @Override
    public void queryProfile(Activity activity, SFRequestResultListener listener) {
        if (initializing || !initialized) {
            String message = ResourceUtil.getString(appContext, "R.string.sf_not_init");
            Logger2.info("SFSDK", message);
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, message);
            }
            return;
        }
        if (currentUser == null) {
            String message = ResourceUtil.getString(appContext, "R.string.sf_user_not_login");
            Logger2.error("SFSDK", message);
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, message);
            }
            return;
        }
        ActivityHost host = LoginHelper.wrapActivity(activity);
        LocalStore.getInstance().queryProfile(host, currentUser.getAccountType(), new SFRequestResultListener<LoginRequest>() {

            @Override
            public void onSuccess(LoginRequest request) {
                if (listener != null) {
                    SFProfile profile = new SFProfile();
                    profile.setAccountType(request.getAccountType());
                    profile.setAccountId(request.getAccountId());
                    profile.setName(request.getName());
                    profile.setEmail(request.getEmail());
                    profile.setPicture(request.getPicture());
                    profile.setPictureSize(request.getPictureSize());
                    listener.onSuccess(profile);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (listener != null) {
                    listener.onFailed(code, message);
                }
            }
        });
    }

    @Override
    public void userCenter(Activity activity) {
        if (initializing) {
            Logger2.warn("SFSDK", "Sdk is now initializing, login will be called after init.");
            return;
        }
        if (!initialized) {
            String message = ResourceUtil.getString(activity, "R.string.sf_not_init");
            Logger2.info("SFSDK", message);
            onLoginFailure(ErrorCode.FAILED, message);
            return;
        }
        Intent userCenterIntent = new Intent(activity, UserCenterPage.class);
        startActivityLogged(activity, userCenterIntent);
    }

    @Override
    public boolean isFeatureSupported(String feature) {
        LoginConfig config = SdkSettings.getInstance().getConfigValue();
        return config == null || config.getGameFunctionSwitch() == null || config.getGameFunctionSwitch().optBoolean(feature, true);
    }

    @Override
    public void linkDetails(SFRequestResultListener listener) {
        if (initializing || !initialized) {
            String message = ResourceUtil.getString(appContext, "R.string.sf_not_init");
            Logger2.info("SFSDK", message);
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, message);
            }
            return;
        }
        // Copies the user to a local so a logout on another thread cannot turn it null between the
        // check and the request.
        SFUser user = currentUser;
        if (user == null) {
            String message = ResourceUtil.getString(appContext, "R.string.sf_user_not_login");
            Logger2.error("SFSDK", message);
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, message);
            }
            return;
        }
        UserApi.loadAccounts(user.getUid(), new RequestCallback<List<SFAccount>>() {

            @Override
            public void onSuccess(List<SFAccount> accounts) {
                // Updated on the callback's thread before the UI post, so switchAccount logic sees
                // the new types even when no listener is given.
                updateAccountTypes(accounts);
                if (listener != null) {
                    ThreadHelper.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            listener.onSuccess(accounts);
                        }
                    });
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (listener != null) {
                    ThreadHelper.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            listener.onFailed(code, ErrorUtil.format(code, message));
                        }
                    });
                }
            }
        });
    }

    @Override
    public void submit(Activity activity, SFRoleData roleData) {
        submit(activity, roleData, null);
    }

    @Override
    public void submit(Activity activity, final SFRoleData roleData, final SFRequestListener listener) {
        try {
            if (currentUser == null || TextUtils.isEmpty(currentUser.getUid())) {
                Logger2.error("SFSDK", "Failed to submit game data, the current login user is null.");
                if (listener != null) {
                    listener.onFailed(ErrorCode.FAILED, ResourceUtil.getString(appContext, "R.string.sf_user_not_login"));
                }
                return;
            }
            // The role type must pass AppInfo.isValidRoleType, and role and server IDs must be
            // non-empty; a null roleData throws here and is reported by the catch below.
            if (!AppInfo.isValidRoleType(roleData.getType()) || TextUtils.isEmpty(roleData.getRoleID()) || TextUtils.isEmpty(roleData.getServerID())) {
                Logger2.error("SFSDK", "Failed to submit game data, invalid params.");
                if (listener != null) {
                    listener.onFailed(ErrorCode.FAILED, ResourceUtil.getString(appContext, "R.string.sf_error_params_invalid"));
                }
                return;
            }
            currentRoleData = roleData;
            // Writes uid and channel into the caller's own SFRoleData object, which is also kept
            // as currentRoleData.
            roleData.setUid(currentUser.getUid());
            roleData.setChannelID(SdkSettings.getInstance().getChannelId());
            InitHelper.reportRoleEvent(roleData);
            // Role type 4 fires onExitGame before the submit request is sent, so the game hears of
            // it even if the request later fails.
            if (roleData.getType() == 4) {
                notifyExitGame();
            }
            RoleApi.submit(roleData, new RequestCallback() {

                @Override
                public void onSuccess(Object obj) {
                    Logger2.info("SFSDK", "Submit game data " + roleData.getType() + " successfully.");
                    ThreadHelper.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    });
                }

                @Override
                public void onFailed(int code, String message) {
                    Logger2.error("SFSDK", "Failed to submit game data, message:" + message);
                    ThreadHelper.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailed(code, message);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            Logger2.error("SFSDK", "Failed to submit game data with exception, message:" + e.getMessage());
            e.printStackTrace();
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, e.getMessage());
            }
        }
    }

    @Override
    public void checkRefund(Activity activity) {
        checkRefund(activity, new SFResultListener<SFRefund>() {

            @Override
            public void onResult(SFRefund refund) {
                if (refund != null && refund.getAmount() > 0.0) {
                    new MessageDialog(activity, ResourceUtil.getString(activity, "R.string.sf_refund_warning_tips")).setOptions(false, true);
                }
            }
        });
    }

    @Override
    public void checkRefund(Activity activity, final SFResultListener listener) {
        if (!initialized) {
            String message = ResourceUtil.getString(appContext, "R.string.sf_not_init");
            Logger2.info("SFSDK", message);
            ResourceUtil.showToast(activity, message);
            return;
        }
        if (currentUser == null) {
            String message = ResourceUtil.getString(activity, "R.string.sf_user_not_login");
            Logger2.info("SFSDK", message);
            ResourceUtil.showToast(activity, message);
            return;
        }
        if (!NetworkMonitor.getInstance().isConnected()) {
            String message = ResourceUtil.getString(activity, "R.string.sf_error_network_error");
            Logger2.info("SFSDK", message);
            ResourceUtil.showToast(activity, message);
            return;
        }
        final LoadingDialog loadingDialog = DialogUtils.showDialog(activity, true);
        OrderApi.checkRefund(currentUser.getAccountType(), currentUser.getUid(), currentUser.getName(), currentUser.getToken(), new RequestCallback<SFRefund>() {

            @Override
            public void onSuccess(final SFRefund refund) {
                ThreadHelper.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DialogUtils.dismissDialog(loadingDialog);
                        // An empty server message is replaced by the default refund warning text
                        // before the listener sees it.
                        if (refund != null && TextUtils.isEmpty(refund.getMessage())) {
                            refund.setMessage(ResourceUtil.getString(activity, "R.string.sf_refund_warning_tips"));
                        }
                        if (listener != null && refund != null) {
                            listener.onResult(refund);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                ThreadHelper.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DialogUtils.dismissDialog(loadingDialog);
                        if (listener != null) {
                            listener.onResult(null);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void checkThirdPay(Activity activity, final SFResultListener listener) {
        if (!initialized) {
            ResourceUtil.showToast(appContext, ResourceUtil.getString(appContext, "R.string.sf_not_init"));
            return;
        }
        if (currentUser == null) {
            ResourceUtil.showToast(appContext, ResourceUtil.getString(appContext, "R.string.sf_user_not_login"));
            return;
        }
        final LoadingDialog loadingDialog = DialogUtils.showDialog(activity, true);
        OrderApi.checkThirdPay(currentUser.getUid(), new RequestCallback<ThirdPayInfo>() {

            @Override
            public void onSuccess(final ThirdPayInfo result) {
                // Stored on the network callback thread before the UI post, so openThirdPay can
                // use it once the listener runs.
                thirdPayResult = result;
                ThreadHelper.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DialogUtils.dismissDialog(loadingDialog);
                        if (listener != null) {
                            listener.onResult(result != null && result.isEnabled());
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                ThreadHelper.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DialogUtils.dismissDialog(loadingDialog);
                        if (listener != null) {
                            listener.onResult(false);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void openThirdPay(SFRoleData roleData) {
        if (!initialized) {
            ResourceUtil.showToast(appContext, ResourceUtil.getString(appContext, "R.string.sf_not_init"));
            return;
        }
        if (currentUser == null) {
            ResourceUtil.showToast(appContext, ResourceUtil.getString(appContext, "R.string.sf_user_not_login"));
            return;
        }
        if (roleData == null || thirdPayResult == null || !thirdPayResult.isEnabled()) {
            return;
        }
        roleData.setUid(currentUser.getUid());
        roleData.setChannelID(SdkSettings.getInstance().getChannelId());
        currentRoleData = roleData;
        // A TreeMap, so the JSON keys come out in sorted order. The appLang entry is always the
        // constant shown, whatever the device language.
        Map hashMap = new TreeMap();
        hashMap.put("appId", SdkSettings.getInstance().getAppId());
        hashMap.put("uid", currentUser.getUid());
        hashMap.put("channelID", roleData.getChannelID());
        hashMap.put("deviceID", DeviceIds.getDeviceId());
        hashMap.put("roleID", roleData.getRoleID());
        hashMap.put("roleName", roleData.getRoleName());
        hashMap.put("roleLevel", roleData.getRoleLevel());
        hashMap.put("serverID", roleData.getServerID());
        hashMap.put("serverName", roleData.getServerName());
        hashMap.put("vip", roleData.getVipLevel());
        hashMap.put("appLang", "ru-RU");
        String encoded = ConfigCodec.encode(new JSONObject(hashMap).toString(), "UTF-8");
        // The encoded JSON is appended directly to the URL from ThirdPayInfo, so that URL must
        // already end where the payload belongs.
        String thirdPayUrl = thirdPayResult.getUrl() + encoded;
        Logger2.info("SFSDK", "The thirdPayUrl is " + thirdPayUrl);
        AppInfo.openUrl(appContext, thirdPayUrl);
    }

    @Override
    public void deleteAccount(final Activity activity) {
        if (!initialized) {
            String message = ResourceUtil.getString(activity, "R.string.sf_not_init");
            Logger2.info("SFSDK", message);
            ResourceUtil.showToast(activity, message);
            return;
        }
        if (currentUser == null) {
            String message = ResourceUtil.getString(activity, "R.string.sf_user_not_login");
            Logger2.info("SFSDK", message);
            ResourceUtil.showToast(activity, message);
            return;
        }
        if (!NetworkMonitor.getInstance().isConnected()) {
            String message = ResourceUtil.getString(activity, "R.string.sf_error_network_error");
            Logger2.info("SFSDK", message);
            ResourceUtil.showToast(activity, message);
            return;
        }
        final MessageDialog dialog = new MessageDialog(activity,
                ResourceUtil.getString(activity, "R.string.sf_cancel_account_title"),
                ResourceUtil.getString(activity, "R.string.sf_cancel_account_desc"));
        dialog.setCallback(new MessageDialog.PaymentDialogCallback() {

            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                requestCancelAccount(activity);
            }
        });
        dialog.show();
    }

    @Override
    public void completeTutorial(String id, String name) {
        AnalyticsManager.getInstance().notifyTutorialComplete(id, name);
    }

    public Activity getCurrentActivity() {
        // Depends on the lifecycle callbacks registered by init(Application)'s idle handler;
        // before they run the tracker has seen no activity.
        return activityLifecycleCallbacks.getCurrentActivity();
    }

    @Override
    public String getAdvertisingId() {
        return DeviceIds.getAdvertisingId();
    }

    @Override
    public String getDeviceID() {
        return DeviceIds.getDeviceId();
    }

    @Override
    public SFAppsFlyerData getAppsFlyerData() {
        SFAppsFlyerData data = SdkSettings.getInstance().getAppsFlyerData();
        if (data != null && TextUtils.isEmpty(data.getConversionData())) {
            data.setConversionData(LocalStorage.getString("sf.appsflyer.data", null));
        }
        return data;
    }

    @Override
    public SFThinkingData getThinkingData() {
        return SdkSettings.getInstance().getThinkingData();
    }

    @Override
    public String getSdkVersion() {
        return AppInfo.getSdkVersion();
    }

    public long getLoginTime() {
        return loginTime;
    }

    public long getConfigTime() {
        return configTime;
    }

    /**
     * Returns the live set, not a copy, so callers see later clears and refills.
     */
    public Set getAccountTypes() {
        return accountTypes;
    }

    public SFUser getCurrentUser() {
        return currentUser;
    }

    public String getPlatformId() {
        return platformId;
    }

    public Platform getStorePlatform() {
        // Created on first use by PluginFactory from SdkTargetHolder.targetClass; there is no
        // locking, so concurrent first calls may each create one.
        if (storePlatform == null) {
            storePlatform = (Platform) PluginFactory.create(SdkTargetHolder.targetClass);
        }
        return storePlatform;
    }

    public SFRoleData getCurrentRoleData() {
        return currentRoleData;
    }

    @Override
    public boolean isCommunitySupported(String platform) {
        LoginConfig.CommunityLinks links = SdkSettings.getInstance().getCommunityLinks();
        return !(links == null || !links.hasAnyLink()) && !TextUtils.isEmpty(links.getLinkByPlatform(platform));
    }

    @Override
    public boolean isSocialLoginOpen(int type) {
        return SdkSettings.getInstance().isSocialLoginOpen(type);
    }

    /**
     * True for a logged-in visitor whose linked types are unknown or only Visitor. For example {}
     * and {Visitor} give true, {Visitor, Facebook} gives false, and no user gives false.
     */
    public boolean isSingleAccountLogin() {
        return currentUser != null && currentUser.getAccountType() == AccountType.Visitor
                && (accountTypes.isEmpty() || accountTypes.size() == 1 && accountTypes.contains(AccountType.Visitor));
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setRefundUser(SFUser user) {
        refundUser = user;
    }

    public void setLoginTime(long time) {
        loginTime = time;
    }

    public void setConfigTime(long time) {
        configTime = time;
    }

    @Override
    public void openBrowser(String url) {
        if (!TextUtils.isEmpty(url)) {
            AppInfo.openUrl(appContext, url);
        }
    }

    @Override
    public void openWebUrl(Activity activity, String title, String url) {
        if (!TextUtils.isEmpty(url)) {
            WebViewPage.open(activity, title, url);
        }
    }

    @Override
    public void setDebugMode(boolean enabled) {
        debugMode = enabled;
        Logger2.setEnabled(enabled);
        ThinkingDataBridge.setLogEnabled(enabled);
        AppsFlyerHelper.setDebugLog2(enabled);
    }

    @Override
    public void setDeepLinkListener(SFResultListener listener) {
        AppsFlyerHelper.subscribeDeepLink(listener);
        FacebookHelper.fetchDeferredLink(appContext, listener);
    }

    @Override
    public List getGameServerIpWhenSSLError(String url) {
        FailoverHandler.refreshDomainConfig();
        List providerList = InitHelper.getSslErrorIps();
        AnalyticsManager.getInstance().notifyGameServerError("SSLError", url, providerList.toString());
        return providerList;
    }

    @Override
    public String getGameServerDomainWhenOtherError(String url) {
        FailoverHandler.refreshDomainConfig();
        String domain = InitHelper.pickGameDomain(url);
        AnalyticsManager.getInstance().notifyGameServerError("OtherError", url, domain);
        return domain;
    }

    @Override
    public List getGameServerIpWhenUnknownHost(String url) {
        FailoverHandler.refreshDomainConfig();
        List backupList = InitHelper.getUnknownHostIps();
        AnalyticsManager.getInstance().notifyGameServerError("UnknownHost", url, backupList.toString());
        return backupList;
    }

    @Override
    public String getGameStaticDomainWhenError(String url) {
        FailoverHandler.refreshDomainConfig();
        String backupDomain = InitHelper.pickStaticDomain(url);
        AnalyticsManager.getInstance().notifyGameServerError("StaticDomainError", url, backupDomain);
        return backupDomain;
    }

    @Override
    public void launchGooglePlayReview(Activity activity, SFResultListener listener) {
        if (initializing || !initialized) {
            Logger2.info("SFSDK", ResourceUtil.getString(appContext, "R.string.sf_not_init"));
            if (listener != null) {
                listener.onResult(false);
            }
            return;
        }
        getStorePlatform().requestReview(activity, listener);
    }

    @Override
    public void launchGameCustomReview(float score, String comment, SFResultListener listener) {
        if (initializing || !initialized) {
            Logger2.info("SFSDK", ResourceUtil.getString(appContext, "R.string.sf_not_init"));
            if (listener != null) {
                listener.onResult(false);
            }
            return;
        }
        AnalyticsManager.getInstance().notifyGameCustomReview(score, comment);
        if (score >= SdkSettings.getInstance().getGoogleStoreScore()) {
            AppInfo.openAppStore(appContext, appContext.getPackageName());
        }
        if (listener != null) {
            listener.onResult(true);
        }
    }

    @Override
    public void inviteFacebookFriends(Activity activity, SFGameContent gameContent, SFRequestResultListener listener) {
        if (initializing || !initialized) {
            String message = ResourceUtil.getString(appContext, "R.string.sf_not_init");
            Logger2.info("SFSDK", message);
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, message);
            }
            return;
        }
        if (currentUser == null) {
            String message = ResourceUtil.getString(appContext, "R.string.sf_user_not_login");
            Logger2.error("SFSDK", message);
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, message);
            }
            return;
        }
        getSocialShare().sendGameRequest(activity, gameContent, listener);
    }

    @Override
    public void queryFacebookFriends(SFRequestResultListener listener) {
        if (initializing || !initialized) {
            String message = ResourceUtil.getString(appContext, "R.string.sf_not_init");
            Logger2.info("SFSDK", message);
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, message);
            }
            return;
        }
        if (currentUser == null) {
            String message = ResourceUtil.getString(appContext, "R.string.sf_user_not_login");
            Logger2.error("SFSDK", message);
            if (listener != null) {
                listener.onFailed(ErrorCode.FAILED, message);
            }
            return;
        }
        FacebookHelper.fetchFriends(listener);
    }

    @Override
    public void shareNative(Activity activity, SFShareContent shareContent, SFRequestListener listener) {
        if (!getSocialShare().shareByIntent(activity, shareContent, listener) && listener != null) {
            listener.onFailed(ErrorCode.FAILED, null);
        }
    }

    @Override
    public void sharePlatform(Activity activity, SFShareContent shareContent, SFRequestListener listener) {
        if (!getSocialShare().share(activity, shareContent, listener) && listener != null) {
            listener.onFailed(ErrorCode.FAILED, null);
        }
    }

    @Override
    public void trackEvent(String event, Map properties) {
        AnalyticsManager.getInstance().dispatchTrackEvent(event, null, properties, null);
    }

    @Override
    public void trackEvent(String event, Map properties, SFRequestListener listener) {
        AnalyticsManager.getInstance().dispatchTrackEvent(event, null, properties, listener);
    }

    @Override
    public void trackEvent(String event, String trackId, Map properties) {
        AnalyticsManager.getInstance().trackEventForPlugin(event, trackId, null, properties, null);
    }

    @Override
    public void trackEvent(String event, String trackId, Map properties, SFRequestListener listener) {
        AnalyticsManager.getInstance().trackEventForPlugin(event, trackId, null, properties, listener);
    }

    @Override
    public void thinkingUserProperties(String event, String key, Object value) {
        try {
            JSONObject properties = null;
            if (!"user_delete".equals(event)) {
                properties = new JSONObject();
                // put(key, null) would drop the key, and user_unset needs only the key.
                properties.put(key, value == null ? JSONObject.NULL : value);
            }
            ThinkingDataBridge.trackUserOperation(event, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        if (localeCurrencyList != null) {
            localeCurrencyList.clear();
            localeCurrencyList = null;
        }
        socialShare = null;
        localeCurrencyListener = null;
        firebaseMessagingListener = null;
        PaymentManager.getInstance().release();
    }

    /**
     * Must run on a thread with a Looper, normally the main thread, because it takes
     * Looper.myQueue.
     */
    public void init(Application application) {
        appContext = application;
        // Network and lifecycle registration wait until the queue first goes idle; returning false
        // removes the handler after that single run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                NetworkMonitor.getInstance().register();
                application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
                return false;
            }
        });
        ThreadHelper.runOnWorkerPool(new Runnable() {

            @Override
            public void run() {
                platformId = PlatformStore.getPlatformId();
                platformChannel = PlatformStore.getPlatformName();
                ResourceConfig resource = SdkSettings.getInstance().getResourceConfig();
                // Stored platform values win; the packaged ResourceConfig is used when either the
                // stored id or the stored name is empty.
                if (resource != null
                        && (TextUtils.isEmpty(platformId) || TextUtils.isEmpty(platformChannel))) {
                    platformId = resource.getPlatformId();
                    platformChannel = resource.getPlatformName();
                }
                if (ActivityChecker.isServiceAvailable(appContext)) {
                    Logger2.info("SFSDK", "The Google play service is available.");
                } else {
                    Logger2.error("SFSDK", "The Google play service is unavailable.");
                }
            }
        });
    }

    public void clearSession(Activity activity) {
        // Resets in-memory and stored session state before calling onLogout, so the game's handler
        // already sees no current user.
        thirdPayResult = null;
        currentUser = null;
        refundUser = null;
        accountTypes.clear();
        loginTime = 0L;
        LoginStore.clearUser();
        LocalStore.getInstance().clear();
        Logger2.info("SFSDK", "The current user is logged out.");
        if (sdkListener != null) {
            sdkListener.onLogout();
        }
        AnalyticsManager.getInstance().notifyLogout();
    }

    /**
     * Always persists the user, because saveUser is passed as true.
     */
    public void loginUser(SFUser user) {
        handleLoginSuccess(user, true);
    }

    // Uploads the stored login records in batches of 100.
    public void uploadPendingEvents() {
        // Needs a provider from the domain config, so nothing uploads before domain config is
        // loaded.
        if (SdkSettings.getInstance().getProvider() == null) {
            return;
        }
        List loginRecords = LoginStore.getLoginRecords();
        if (loginRecords != null && !loginRecords.isEmpty()) {
            // The stored records are cleared before upload starts; the list already read is what
            // gets sent.
            LoginStore.clearLoginRecords();
            int size = loginRecords.size();
            // For 250 records, pageCount is ceil(2.5) = 3, giving slices [0,100), [100,200) and
            // [200,250); Math.min keeps the last end within size.
            int pageCount = (int) Math.ceil(size / 100.0);
            for (int index = 0; index < pageCount; index++) {
                int start = index * 100;
                int end = (index + 1) * 100;
                LoginHelper.uploadLoginRecords(loginRecords.subList(start, Math.min(end, size)));
            }
        }
    }

    public void setCurrentUser(SFUser user) {
        // Unlike handleLoginSuccess, this only replaces and persists the user, without analytics
        // or listener calls.
        currentUser = user;
        LoginStore.saveLoginUser(user);
    }

    private void onInitSuccess(final Activity activity) {
        // Flags are set before the UI post, so a login call made meanwhile passes the initialized
        // check instead of being queued.
        initialized = true;
        initializing = false;
        ThreadHelper.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                PluginManager.getInstance().initStartupPlugins(appContext);
                PluginManager.getInstance().initPaymentPlugins(appContext);
                AnalyticsManager.getInstance().notifyInitSuccess();
                Logger2.info("SFSDK", "Sdk init successful.");
                if (sdkListener != null) {
                    sdkListener.onInitSuccess();
                }
                // A queued login replaces the privacy check; the check runs only when no login is
                // waiting.
                if (loginPending) {
                    loginPending = false;
                    login(activity);
                } else {
                    InitHelper.checkPrivacy(activity);
                }
                // Store platform refresh and record upload run after the listener callback. Any
                // exception from them is printed and does not undo init.
                try {
                    getStorePlatform().refresh();
                    if (NetworkMonitor.getInstance().isConnected()) {
                        uploadPendingEvents();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onInitFailure(int code, String message) {
        // The failure event waits until the ThinkingData plugin is ready; the toast and the
        // listener get the ErrorUtil-formatted message at once. Callers reset initializing
        // themselves.
        AnalyticsManager.getInstance().runWhenReady("ThinkingData", new Runnable() {

            @Override
            public void run() {
                AnalyticsManager.getInstance().notifyInitFailed(code, message);
            }
        });
        String formatted = ErrorUtil.format(code, message);
        ResourceUtil.showToast(appContext, formatted);
        if (sdkListener != null) {
            sdkListener.onInitFailed(code, formatted);
        }
    }

    public void handleLinkSuccess(SFUser user) {
        // Replaces the session with the linked account and persists it, syncing the store user id
        // and analytics; accountTypes is left as it was.
        Logger2.info("SFSDK", "Sdk link successfully. The account type:" + user.getAccountType() + ", uid:" + user.getUid());
        refundUser = null;
        currentUser = user;
        LoginStore.saveLoginUser(user);
        getStorePlatform().syncUserId(user.getUid());
        AnalyticsManager.getInstance().notifySetUserId(user.getUid());
        if (sdkListener != null) {
            sdkListener.onLinkSuccess(user);
        }
        AnalyticsManager.getInstance().notifyLinkSuccess(user);
    }

    public void onLinkFailure(int code, String message) {
        AnalyticsManager.getInstance().notifyLinkFailed(code, message);
        String formatted = ErrorUtil.format(code, message);
        ResourceUtil.showToast(appContext, formatted);
        if (sdkListener != null) {
            sdkListener.onLinkFailed(code, formatted);
        }
    }

    public void handleLoginSuccess(SFUser user, boolean saveUser) {
        // Updates state, storage and analytics before onLoginSuccess, then refreshes linked types,
        // locale currencies, user sync and pending purchases.
        Logger2.info("SFSDK", "Sdk login successfully. The account type:" + user.getAccountType() + ", uid:" + user.getUid());
        loggingIn = false;
        currentUser = user;
        // Cleared so that switchAccount treats linked types as unknown until fetchLinkDetails
        // below refills them.
        accountTypes.clear();
        loginTime = System.currentTimeMillis();
        if (saveUser) {
            LoginStore.saveLoginUser(user);
        }
        getStorePlatform().syncUserId(user.getUid());
        AnalyticsManager.getInstance().notifySetUserId(user.getUid());
        // Newly created accounts are recorded locally and sent as a register event in addition to
        // the login.
        if (LoginHelper.isRecentNewAccount(user)) {
            LoginStore.addRegisterAccount(user.getUid());
            AnalyticsManager.getInstance().notifyRegister(user);
        }
        AnalyticsManager.getInstance().loginUser(user);
        Map logData = new HashMap();
        // The log event records whether a listener was present to receive the login, and only the
        // token's last four characters.
        logData.put("success", sdkListener != null);
        logData.put("account_type", user.getAccountType());
        logData.put("user_id", user.getUid());
        logData.put("user_name", user.getLoginName());
        logData.put("token_suffix", InitHelper.lastFourChars(user.getToken()));
        AnalyticsManager.getInstance().trackEvent("login_success_notify", logData, null);
        if (sdkListener != null) {
            sdkListener.onLoginSuccess(user);
        }
        fetchLinkDetails(null);
        loadLocaleCurrencies();
        UserSync.onLogin(appContext, user.getUid());
        // Uses the tracked current activity, which may differ from the one that started the login.
        PaymentManager.getInstance().checkPurchases(getCurrentActivity());
    }

    public void handlePaymentSuccess(SFOrder order) {
        if (sdkListener != null) {
            sdkListener.onPaymentSuccess(order);
        }
    }

    public void onLoginFailure(int code, String message) {
        // Always clears loggingIn so a new login can start. Display depends on the code: a
        // refund-forbidden code with a known refund user shows a service dialog, a user-forbid
        // code shows a message dialog, a wrong password shows nothing, and anything else toasts.
        loggingIn = false;
        AnalyticsManager.getInstance().notifyLoginFailed(code, message);
        Activity activity = getCurrentActivity();
        String formatted = null;
        // Without a refundUser this code falls through to the generic toast branch below.
        if (code == ErrorCode.ACCOUNT_REFUND_FORBID && refundUser != null) {
            formatted = ResourceUtil.getString(appContext, "R.string.sf_refund_forbid_tips");
            final MessageDialog dialog = new MessageDialog(activity, formatted);
            dialog.setButtonText(ResourceUtil.getString(appContext, "R.string.sf_user_contact_service"));
            dialog.setCallback(new MessageDialog.PaymentDialogCallback() {

                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    String url = AppInfo.buildServiceUrl(SdkSettings.getInstance().getCustomerServiceJumpUrl(), refundUser);
                    AppInfo.openUrl(appContext, url);
                }
            });
            dialog.show();
        } else if (code == ErrorCode.USER_FORBID) {
            formatted = ErrorUtil.format(code, message);
            new MessageDialog(activity, formatted).setOptions(false, true);
        } else if (code != ErrorCode.ACCOUNT_PASSWORD_WRONG) {
            formatted = ErrorUtil.format(code, message);
            ResourceUtil.showToast(appContext, formatted);
        }
        // For a wrong password, the listener receives a null message, because formatted is never
        // set on that branch.
        if (sdkListener != null) {
            sdkListener.onLoginFailed(code, formatted);
        }
    }

    public void onPaymentFailure(int code, String message) {
        // A non-empty message is shown as is; only an empty one is replaced by ErrorUtil's
        // formatted text for the code.
        String formatted = TextUtils.isEmpty(message) ? ErrorUtil.format(code, message) : message;
        ResourceUtil.showToast(appContext, formatted);
        if (sdkListener != null) {
            sdkListener.onPaymentFailed(code, formatted);
        }
    }

    public void onAccountDeleted() {
        // Clears the session like clearSession but keeps loginTime and LocalStore data, sends no
        // analytics, and calls onDeleted rather than onLogout.
        thirdPayResult = null;
        currentUser = null;
        refundUser = null;
        accountTypes.clear();
        LoginStore.clearUser();
        if (sdkListener != null) {
            sdkListener.onDeleted();
        }
    }

    /**
     * Adapts linkDetails to a Consumer, passing null on failure; with a null callback it only
     * refreshes accountTypes. Network results arrive on the UI thread, early precondition failures
     * on the caller's thread.
     */
    public void fetchLinkDetails(Consumer callback) {
        linkDetails(new SFRequestResultListener<List<SFAccount>>() {

            public void onSuccess(List<SFAccount> accounts) {
                if (callback != null) {
                    callback.accept(accounts);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.accept(null);
                }
            }
        });
    }

    public void dispatchFirebaseMessage(final SFFirebaseMessage message) {
        // Messages that arrive while no listener is set are dropped, not queued.
        if (firebaseMessagingListener != null) {
            ThreadHelper.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    firebaseMessagingListener.onMessageReceived(message);
                }
            });
        }
    }

    public void setLocaleCurrencies(List currencies) {
        // Stores the list, then reuses setLocaleCurrencyListener on the UI thread to deliver it to
        // the current listener.
        localeCurrencyList = currencies;
        ThreadHelper.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                setLocaleCurrencyListener(localeCurrencyListener);
            }
        });
    }

    public void setFirebaseToken(String token) {
        // Stores the token, then reuses setFirebaseMessagingListener on the UI thread to deliver
        // it to the current listener.
        firebaseToken = token;
        ThreadHelper.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                setFirebaseMessagingListener(firebaseMessagingListener);
            }
        });
    }

    // Logs the call before starting the activity; a null intent is ignored.
    public static void startActivityForResultLogged(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    // Logs the call before starting the activity; a null intent is ignored.
    public static void startActivityLogged(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    private void retryInitIfNeeded() {
        // Acts only after an init that succeeded from cached config without a server config;
        // before init succeeds it does nothing, so a failed init is not retried here.
        if (!initialized || configReady) {
            return;
        }
        requestInitConfig(getCurrentActivity());
    }

    private void requestInitConfig(final Activity activity) {
        // Fetches the server LoginConfig. Success stores and caches it and finishes init if the
        // cached path has not. Failures are reported only while not yet initialized, so a failed
        // background refresh after cached init stays silent.
        try {
            UserApi.initSdk(new RequestCallback<LoginConfig>() {

                @Override
                public void onSuccess(LoginConfig config) {
                    configReady = true;
                    Logger2.info("SFSDK", "Sdk init config has been requested successfully.");
                    AnalyticsManager.getInstance().trackEvent("init_config", new HashMap(), null);
                    SdkSettings.getInstance().setConfig(config);
                    // The cached path has already called onInitSuccess, so this check keeps the
                    // game from receiving onInitSuccess twice.
                    if (!initialized) {
                        onInitSuccess(activity);
                    }
                    InitHelper.saveInitConfig(config);
                }

                @Override
                public void onFailed(final int code, final String message) {
                    initializing = false;
                    if (!initialized) {
                        Logger2.error("SFSDK", "Sdk init failed. code:" + code + "; message:" + message);
                        ThreadHelper.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                onInitFailure(code, message);
                                // A login queued during init is reported as failed with the raw
                                // server code and message.
                                if (loginPending) {
                                    loginPending = false;
                                    if (sdkListener != null) {
                                        sdkListener.onLoginFailed(code, message);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } catch (final Exception e) {
            // Covers exceptions thrown synchronously while starting the request; reported like a
            // failed response but with the sf_init_failed text prefixed.
            initializing = false;
            if (!initialized) {
                Logger2.error("SFSDK", "Sdk init failed with exception:" + e.getMessage());
                ThreadHelper.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        String message = ResourceUtil.getString(appContext, "R.string.sf_init_failed");
                        onInitFailure(ErrorCode.FAILED, message + ": " + e.getMessage());
                    }
                });
            }
        }
    }

    private void onDomainConfigReady(final Activity activity, final SdkProvider provider) {
        // Prevents a second init when both the cached task and a FailoverHandler callback deliver
        // a provider, or when init is already complete.
        if (initializing || initialized && SdkSettings.getInstance().getConfigValue() != null) {
            return;
        }
        initializing = true;
        if (Logger2.enabled) {
            Logger2.info("SFSDK", "Sdk apiUrl:" + provider.getApiUrl());
            Logger2.info("SFSDK", "Sdk customerUrl:" + provider.getCustomerUrl());
        }
        LoginConfig config = InitHelper.loadInitConfig();
        // A cached LoginConfig completes init at once, and a fresh copy is then requested if
        // online; without a cache, init waits for the server.
        if (config != null) {
            Logger2.info("SFSDK", "Sdk init config has been read successfully.");
            SdkSettings.getInstance().setConfig(config);
            onInitSuccess(activity);
            if (NetworkMonitor.getInstance().isConnected()) {
                requestInitConfig(activity);
            }
        } else {
            requestInitConfig(activity);
        }
    }

    private void trackActivityResumed(Activity activity) {
        // Skips the purchase check on low memory or missing memory info. With a last check at
        // 100000 ms, a resume at 130000 is skipped (30000 < 60000) and one at 170001 runs.
        ActivityManager.MemoryInfo memoryInfo = AppInfo.getMemoryInfo(activity.getApplication());
        if (memoryInfo != null && !memoryInfo.lowMemory
                && SystemClock.elapsedRealtime() - lastMemoryCheckTime > 60000L) {
            lastMemoryCheckTime = SystemClock.elapsedRealtime();
            PaymentManager.getInstance().checkPurchases(activity);
        }
    }

    private void updateAccountTypes(List<SFAccount> accounts) {
        // A null list, as after a failed fetch, leaves the previous types in place instead of
        // emptying the set.
        if (accounts == null) {
            return;
        }
        accountTypes.clear();
        for (SFAccount account : accounts) {
            accountTypes.add(account.getAccountType());
        }
    }

    private void loadCachedConfigs() {
        // Fills in only what is missing: the domain config when the provider is absent or invalid,
        // and the init config when none is loaded.
        SdkProvider provider = SdkSettings.getInstance().getProvider();
        if (provider == null || !provider.isValid()) {
            DomainConfig config = InitHelper.loadDomainConfig();
            if (config != null) {
                SdkSettings.getInstance().setDomainConfig(config);
            }
        }
        if (SdkSettings.getInstance().getConfigValue() == null) {
            LoginConfig initConfig = InitHelper.loadInitConfig();
            if (initConfig != null) {
                SdkSettings.getInstance().setConfig(initConfig);
            }
        }
    }

    private void loadLocaleCurrencies() {
        // Clears both the cached list and PaymentManager's copy before the new query. The results
        // go to PaymentManager, not to this class, and failures are ignored.
        if (localeCurrencyList != null) {
            localeCurrencyList.clear();
            PaymentManager.getInstance().clearLocaleCurrencies();
        }
        OrderApi.queryLocaleCurrencies(new RequestCallback<List>() {

            @Override
            public void onSuccess(List currencies) {
                PaymentManager.getInstance().updateLocaleCurrencies(currencies);
            }

            @Override
            public void onFailed(int code, String message) {
            }
        });
    }

    private SocialShare getSocialShare() {
        // Recreated on demand, including after destroy nulls it.
        if (socialShare == null) {
            socialShare = new SocialShare();
        }
        return socialShare;
    }

    private void notifyExitGame() {
        if (sdkListener != null) {
            sdkListener.onExitGame();
        }
    }

    private void requestCancelAccount(final Activity activity) {
        // Opens CancellationPage for result with request code 8005 when the status query succeeds.
        // Failure codes 1018, 1019 and 1020 each map to their own string in a dialog; any other
        // code only closes the loading dialog.
        final LoadingDialog dialog = DialogUtils.showDialog(activity, true);
        UserApi.queryCancelStatus(currentUser, new RequestCallback<AccountDeletion>() {

            @Override
            public void onSuccess(AccountDeletion result) {
                ThreadHelper.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DialogUtils.dismissDialog(dialog);
                        Intent cancelIntent = new Intent(activity, CancellationPage.class);
                        startActivityForResultLogged(activity, cancelIntent, 8005);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String error) {
                ThreadHelper.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DialogUtils.dismissDialog(dialog);
                        String displayMessage = null;
                        if (code == 1018) {
                            displayMessage = ResourceUtil.getString(activity, "R.string.sf_cancel_account_wait_review");
                        } else if (code == 1019) {
                            displayMessage = ResourceUtil.getString(activity, "R.string.sf_cancel_account_order_ongoing");
                        } else if (code == 1020) {
                            displayMessage = ResourceUtil.getString(activity, "R.string.sf_cancel_account_interval_days");
                        }
                        if (!TextUtils.isEmpty(displayMessage)) {
                            MessageDialog messageDialog = new MessageDialog(activity, displayMessage);
                            messageDialog.setOptions(false, true);
                            messageDialog.show();
                        }
                    }
                });
            }
        });
    }

    // Uses the cached domain config if it is valid, otherwise waits for it to be requested.
    class DomainConfigTask implements Runnable {

        final SFPlatformImpl platform;
        final Activity activity;

        DomainConfigTask(SFPlatformImpl platform, Activity activity) {
            this.platform = platform;
            this.activity = activity;
        }

        @Override
        public void run() {
            // An offline start is reported but still proceeds, because a valid cached domain
            // config can complete init without the network.
            boolean connected = NetworkMonitor.getInstance().isConnected();
            if (!connected) {
                InitHelper.reportNetworkError();
            }
            DomainConfig config = InitHelper.loadDomainConfig();
            // A valid cache continues init at once and is refreshed in the background when online;
            // otherwise init waits for FailoverHandler to obtain a config.
            if (config != null && config.isValid()) {
                SdkSettings.getInstance().setDomainConfig(config);
                Logger2.info("SFSDK", "Sdk domain config has been read successfully.");
                platform.onDomainConfigReady(activity, config.getProvider());
                if (connected) {
                    FailoverHandler.refreshDomainConfig();
                }
            } else {
                Logger2.info("SFSDK", "Sdk is waiting for domain config request to succeed.");
                FailoverHandler.requestDomainConfig(new DomainConfigCallback(this));
            }
        }

        /**
         * Continues init with the provider from the requested config; duplicate deliveries are
         * stopped by the guard in onDomainConfigReady.
         */
        class DomainConfigCallback implements Callback<DomainConfig> {

            final DomainConfigTask task;

            DomainConfigCallback(DomainConfigTask task) {
                this.task = task;
            }

            @Override
            public void accept(DomainConfig config) {
                Logger2.info("SFSDK", "Sdk domain config has been requested successfully.");
                task.platform.onDomainConfigReady(task.activity, config.getProvider());
            }
        }
    }

}
