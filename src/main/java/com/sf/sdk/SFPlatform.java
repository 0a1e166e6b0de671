package com.sf.sdk;

import android.app.Activity;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sf.sdk.data.SFAccount;
import com.sf.sdk.data.SFAppsFlyerData;
import com.sf.sdk.data.SFDeepLink;
import com.sf.sdk.data.SFFirebaseData;
import com.sf.sdk.data.SFFriend;
import com.sf.sdk.data.SFGameContent;
import com.sf.sdk.data.SFGameResult;
import com.sf.sdk.data.SFHuaWeiData;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFProfile;
import com.sf.sdk.data.SFRefund;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFShareContent;
import com.sf.sdk.data.SFThinkingData;
import com.sf.sdk.platform2.SFPlatformImpl;

import java.util.List;
import java.util.Map;

/**
 * The SDK main class.
 *
 * SFPlatform.getInstance() to obtain the instance
 */
public abstract class SFPlatform {
    /**
     * Get SFPlatform instance.
     *
     * @return The SFPlatform instance.
     */
    public static SFPlatform getInstance() {
        // Every call is handed to SFPlatformImpl.getInstance2(); this abstract class declares no
        // fields and holds no state of its own.
        return SFPlatformImpl.getInstance2();
    }

    /**
     * The SDK initialize method. You can also use init(activity, SFInitParams, SFSDKListener) method to initialize the sdk
     *
     * @param activity The current activity
     * @param listener The initialization result callback.
     */
    public abstract void init(@NonNull Activity activity, @NonNull SFSDKListener listener);

    /**
     * The SDK initialize method.
     *
     * @param activity The current activity
     * @param initParams The SFInitParams object.
     * @param listener The initialization result callback.
     */
    public abstract void init(@NonNull Activity activity, @NonNull SFInitParams initParams, @NonNull SFSDKListener listener);

    /**
     * Get the sdk version.
     *
     * @return The sdk version string.
     */
    public abstract String getSdkVersion();

    /**
     * Neither version argument carries a nullability annotation, so how null is handled is up to
     * the implementation.
     */
    public abstract void setPlatform(String game_ver, String unity_ver);

    /**
     * Change the debug mode.
     *
     * @param enabled true when it's debug mode
     */
    public abstract void setDebugMode(boolean enabled);

    /**
     * Register the deep link listener.
     *
     * @param listener The deep link listener.
     */
    public abstract void setDeepLinkListener(@Nullable SFResultListener<SFDeepLink> listener);

    /**
     * Notify the complete event of tutorial.
     *
     * @param step The tutorial step name.
     * @param goodsId The goodId.
     */
    public abstract void completeTutorial(@NonNull String step, @Nullable String goodsId);

    /**
     * Query if the specified feature is supported.
     *
     * @param feature The feature name
     * @return true if the feature is supported
     */
    public abstract boolean isFeatureSupported(@NonNull String feature);

    public abstract void service(@NonNull Activity activity);

    public abstract void community(@NonNull Activity activity);

    /**
     * This overload takes no activity and reports its result through the listener, which may be
     * null when the caller does not need it.
     */
    public abstract void community(String platform, @Nullable SFRequestListener listener);

    public abstract boolean isCommunitySupported(String platform);

    /**
     * The listener is nullable, so callers that do not care about the pre-registration result may
     * pass null.
     */
    public abstract void preRegistration(@NonNull Activity activity, @Nullable SFRequestResultListener<String> listener);

    /**
     * User login.
     *
     * @param activity The sdk request activity.
     */
    public abstract void login(@NonNull Activity activity);

    /**
     * Get the available game server ip list when ssl verification failed.
     *
     * @param domain The game server domain.
     * @return The available ip list.
     */
    public abstract List<String> getGameServerIpWhenSSLError(@NonNull String domain);

    /**
     * Get the game server domain when original domain is not available.
     *
     * @param url The game server url.
     * @return The available domain.
     */
    public abstract String getGameServerDomainWhenOtherError(@NonNull String url);

    /**
     * Get the game static domain when original domain is not available.
     *
     * @param domain The game static domain.
     * @return The available domain.
     */
    public abstract String getGameStaticDomainWhenError(@NonNull String domain);

    /**
     * Query the current user account profile.
     */
    public abstract void queryProfile(@NonNull Activity activity, @Nullable SFRequestResultListener<SFProfile> listener);

    /**
     * Query the identify in current device
     *
     * @return The device identify
     */
    public abstract String getDeviceID();

    /**
     * Get the game server IP addresses when the host is unknown.
     *
     * @param domain The game server domain
     * @return The available IP list.
     */
    public abstract List<String> getGameServerIpWhenUnknownHost(@NonNull String domain);

    /**
     * Submit the role data.
     *
     * @param activity The sdk request activity.
     * @param roleData The role data.
     */
    public abstract void submit(@NonNull Activity activity, @NonNull SFRoleData roleData);

    /**
     * Submit the role data.
     *
     * @param activity The sdk request activity.
     * @param roleData The role data.
     * @param listener The callback is used for notifying the operation result.
     */
    public abstract void submit(@NonNull Activity activity, @NonNull SFRoleData roleData, @Nullable SFRequestListener listener);

    public abstract void linkAccount(@NonNull Activity activity);

    /**
     * Same as linkAccount(Activity) plus an int loginChannelFavorite; the accepted values of that
     * int are not defined at this level.
     */
    public abstract void linkAccount(@NonNull Activity activity, int loginChannelFavorite);

    /**
     * Get the linked account list.
     */
    public abstract void linkDetails(@Nullable SFRequestResultListener<List<SFAccount>> listener);

    /**
     * The user can switch the account to play games.
     *
     * @param activity The sdk request activity.
     */
    public abstract void switchAccount(@NonNull Activity activity);

    /**
     * Same as switchAccount(Activity) plus the same int loginChannelFavorite argument taken by
     * linkAccount.
     */
    public abstract void switchAccount(@NonNull Activity activity, int loginChannelFavorite);

    public abstract void userCenter(@NonNull Activity activity);

    /**
     * There is no listener parameter, so the outcome of the payment is not returned through this
     * call.
     */
    public abstract void pay(@NonNull Activity activity, @NonNull SFOrder orderInfo);

    /**
     * User logout.
     *
     * @param activity The sdk request activity.
     */
    public abstract void logout(@NonNull Activity activity);

    /**
     * The friend list arrives only through the listener; passing null discards it.
     */
    public abstract void queryFacebookFriends(@Nullable SFRequestResultListener<List<SFFriend>> listener);

    public abstract void inviteFacebookFriends(@NonNull Activity activity, @NonNull SFGameContent content, @Nullable SFRequestResultListener<SFGameResult> listener);

    public abstract void setLocaleCurrencyListener(@Nullable SFLocaleCurrencyListener listener);

    /**
     * This overload takes no listener; use the one below to receive the SFRefund result.
     */
    public abstract void checkRefund(@NonNull Activity activity);

    public abstract void checkRefund(@NonNull Activity activity, @Nullable SFResultListener<SFRefund> listener);

    public abstract void checkThirdPay(@NonNull Activity activity, @Nullable SFResultListener<Boolean> listener);

    /**
     * Takes only role data, with no activity and no listener, so it reports nothing back to the
     * caller.
     */
    public abstract void openThirdPay(@NonNull SFRoleData roleData);

    public abstract void shareNative(@NonNull Activity activity, @NonNull SFShareContent content, @Nullable SFRequestListener listener);

    public abstract void sharePlatform(@NonNull Activity activity, @NonNull SFShareContent content, @Nullable SFRequestListener listener);

    /**
     * Track a event which you want.
     *
     * @param trackName The event name to track
     */
    public abstract void trackEvent(@NonNull String trackName, @Nullable Map<String, Object> params);

    /**
     * Key and value are explicitly nullable, while the type argument carries no annotation.
     */
    public abstract void thinkingUserProperties(String type, @Nullable String key, @Nullable Object value);

    public abstract void destroy();

    /**
     * Same as trackEvent(String, Map) with an optional callback for the result; params and
     * listener may both be null.
     */
    public abstract void trackEvent(@NonNull String trackName, @Nullable Map<String, Object> params, @Nullable SFRequestListener listener);

    /**
     * These overloads pair an unannotated trackType with a non-null predefinedEventName; params
     * may be null.
     */
    public abstract void trackEvent(String trackType, @NonNull String predefinedEventName, @Nullable Map<String, Object> params);

    public abstract void trackEvent(String trackType, @NonNull String predefinedEventName, @Nullable Map<String, Object> params, @Nullable SFRequestListener listener);

    public abstract boolean isSocialLoginOpen(int type);

    public abstract void deleteAccount(@NonNull Activity activity);

    public abstract void setFirebaseMessagingListener(@Nullable SFFirebaseMessagingListener listener);

    public abstract String getAdvertisingId();

    public abstract void launchGooglePlayReview(@NonNull Activity activity, @Nullable SFResultListener<Boolean> listener);

    public abstract void launchGameCustomReview(@FloatRange float rating, @Nullable String content, @Nullable SFResultListener<Boolean> listener);

    /**
     * The title may be null, but the activity and the URL must not be.
     */
    public abstract void openWebUrl(@NonNull Activity activity, @Nullable String title, @NonNull String url);

    /**
     * Unlike openWebUrl, this takes only a URL and no activity.
     */
    public abstract void openBrowser(@NonNull String url);

    public abstract SFThinkingData getThinkingData();

    /**
     * Get AppsFlyer data
     */
    public abstract SFAppsFlyerData getAppsFlyerData();

    public abstract SFFirebaseData getFirebaseData();

    public abstract SFHuaWeiData getHuaWeiData();
}
