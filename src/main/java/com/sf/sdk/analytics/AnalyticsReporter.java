/*
 * Base class for analytics back ends. Each SDK hook, such as init, login, link, token refresh,
 * purchase, role or error, builds a HashMap of event fields and passes it to trackEvent, which
 * adds shared fields through addCommonParams. The three-argument trackEvent here only fills the
 * map, while sendEvent queues delivery through AnalyticsManager.runWhenReady and flushPendingTasks
 * runs the queued tasks kept under this sdkName. Two elapsed-time marks pair begin and end hooks
 * to report cost_ms. userId is set by setUserId, cleared on logout or account deletion, and
 * stamped on events in between.
 */
package com.sf.sdk.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.sf.sdk.SFRequestListener;
import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.config.AccountType;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.login.AppInfo;
import com.sf.sdk.util.DateUtil;
import com.sf.sdk.util.DeviceIds;
import com.sf.sdk.model.AccountDeletion;
import com.sf.sdk.model.PurchaseRecord2;
import com.sf.sdk.platform2.InitHelper;
import com.sf.sdk.platform2.NetworkMonitor;
import com.sf.sdk.platform2.SFPlatformImpl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * sdkName starts null and is the key for the manager's pending callbacks, so init2 has to run
 * before flushPendingTasks or getName give a useful result.
 */
public abstract class AnalyticsReporter implements EventTracker {
    protected Context context;
    protected String gameId;
    protected String sdkName;
    protected String userId;
    /**
     * Returned as is by isSyncInit; starts true.
     */
    protected boolean enabled = true;
    /**
     * Returned as is by isOptedOut; starts false.
     */
    protected boolean optedOut = false;
    /**
     * elapsedRealtime mark set by onInitStart; 0 means no init timing is running, so onInitSuccess
     * leaves out cost_ms.
     */
    private long initStartTime = 0;
    /**
     * elapsedRealtime mark set by onLoginBegin and by the "refresh_token" stage of onTokenRefresh;
     * onLoginSuccess, onLoginFailed and onLogout reset it to 0.
     */
    private long loginStartTime = 0;

    @Override
    public boolean isSyncInit() {
        return enabled;
    }
    /**
     * Returns eventName with prefix joined in front, checking AnalyticsManager's exclusion list so
     * listed events keep their plain name.
     */
    protected String withPrefix(String eventName, String prefix) {
        if (!TextUtils.isEmpty(prefix) && !AnalyticsManager.getInstance().isExcludedEvent(eventName)) {
            // A "_" is added only when prefix lacks one. For example "abc" + "login" gives
            // "abc_login", and "abc_" + "login" also gives "abc_login". An empty prefix or an
            // excluded event name leaves the name unchanged.
            eventName = prefix.endsWith("_") ? prefix + eventName : prefix + "_" + eventName;
        }
        return eventName;
    }

    /**
     * Only stores the two values; sdkName later keys the pending callbacks and is what getName
     * returns.
     */
    @Override
    public void init2(Context context, String sdkName) {
        this.sdkName = sdkName;
        this.context = context;
    }

    /**
     * 教程完成事件
     */
    @Override
    public void onTutorialCompleted(String id, String content) {
        Map params = new HashMap();
        params.put("success", true);
        params.put("tutorial_id", id);
        params.put("content", content);
        trackEvent("tutorial_completion", params);
    }

    /**
     * 开始初始化事件
     * **/
    @Override
    public void onInitStart() {
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so
        // cost_ms stays valid if the user changes the clock.
        initStartTime = SystemClock.elapsedRealtime();
        trackEvent("init_start", new HashMap());
    }

    /**
     * 成功删除事件
     */
    @Override
    public void onAccountDeleted(AccountDeletion deletion) {
        Map params = new HashMap();
        params.put("success", true);
        // Both times are formatted to minute precision; deletion must be non-null or this throws
        // before any event is sent.
        params.put("create_time", DateUtil.format("yyyy-MM-dd HH:mm", deletion.getCreateTime()));
        params.put("cancel_time", DateUtil.format("yyyy-MM-dd HH:mm", deletion.getCancelTime()));
        trackEvent("deleted_account", params);
        // Cleared only after tracking, so deleted_account still carries the old user_id while
        // later events carry none.
        userId = null;
    }

    /**
     * 内部报错事件
     * **/
    @Override
    public void onInternalError(String errorMsg) {
        Map params = new HashMap();
        params.put("error_message", errorMsg);
        trackEvent("internal_error", params);
    }

    @Override
    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /**
     * 邮箱认证事件
     * **/
    @Override
    public void onEmailVerify(String address, String type) {
        Map params = new HashMap();
        params.put("success", true);
        params.put("email_address", address);
        params.put("verify_type", type);
        trackEvent("email_verify", params);
    }

    /**
     * 解析报错事件
     * **/
    @Override
    public void onParseError(String request, String response, String errorMsg) {
        Map params = new HashMap();
        params.put("http_url", request);
        params.put("http_result", response);
        params.put("error_message", errorMsg);
        trackEvent("parse_error", params);
    }

    /**
     * 评分事件
     * **/
    @Override
    public void onGameReview(float score, String comment) {
        Map params = new HashMap();
        params.put("game_review_score", score);
        params.put("game_review_comment", comment);
        trackEvent("game_custom_review", params);
    }

    /**
     * 服务器交互异常事件
     * **/
    @Override
    public void onGameServerError(String type, String extra, String errorMsg) {
        Map params = new HashMap();
        params.put("game_server_error", type);
        params.put("game_server_domain", extra);
        params.put("game_server_result", errorMsg);
        trackEvent("game_server_error", params);
    }

    /**
     * 邀请好友事件
     * **/
    @Override
    public void onInviteFriend(String requestId, List friendIds) {
        Map params = new HashMap();
        params.put("success", true);
        params.put("request_id", requestId);
        params.put("friend_ids", friendIds);
        trackEvent("invite_friend", params);
    }

    /**
     * 触发绑定事件
     * **/
    @Override
    public void onLinkBegin(int accountType, SFUser user) {
        Map params = new HashMap();
        params.put("account_type", accountType);
        params.put("user_id", user.getUid());
        params.put("user_name", user.getLoginName());
        // Only the token's last four characters, from InitHelper.lastFourChars, go into the event.
        params.put("token_suffix", InitHelper.lastFourChars(user.getToken()));
        // The generic link_begin goes first, then the same map is reused for a type-specific
        // event. For example, AccountType.Google sends link_begin and then link_google_begin, and
        // the common fields written by the first call are overwritten by the second.
        trackEvent("link_begin", params);
        String eventName = null;
        // There is no Visitor branch here, unlike onLoginBegin, so a visitor link sends only
        // link_begin.
        if (accountType == AccountType.Email) {
            eventName = "link_email_begin";
        } else if (accountType == AccountType.Google) {
            eventName = "link_google_begin";
        } else if (accountType == AccountType.Facebook) {
            eventName = "link_facebook_begin";
        } else if (accountType == AccountType.HuaWei) {
            eventName = "link_huawei_begin";
        }
        if (eventName != null) {
            trackEvent(eventName, params);
        }
    }

    /**
     * 触发登录事件
     * **/
    @Override
    public void onLoginBegin(int accountType) {
        // Starts the timer read by onLoginSuccess; a second begin before success restarts it.
        loginStartTime = SystemClock.elapsedRealtime();
        Map params = new HashMap();
        params.put("account_type", accountType);
        trackEvent("login_begin", params);
        String eventName = null;
        if (accountType == AccountType.Visitor) {
            eventName = "login_visitor_begin";
        } else if (accountType == AccountType.Email) {
            eventName = "login_email_begin";
        } else if (accountType == AccountType.Google) {
            eventName = "login_google_begin";
        } else if (accountType == AccountType.Facebook) {
            eventName = "login_facebook_begin";
        } else if (accountType == AccountType.HuaWei) {
            eventName = "login_huawei_begin";
        }
        if (eventName != null) {
            trackEvent(eventName, params);
        }
    }

    /**
     * 登录成功事件
     * **/
    @Override
    public void onLoginSuccess(SFUser user, boolean resumeFromBackground) {
        // user must be non-null; every field below is read from it.
        int accountType = user.getAccountType();
        Map params = new HashMap();
        params.put("success", true);
        params.put("account_type", accountType);
        params.put("user_id", user.getUid());
        params.put("user_name", user.getLoginName());
        params.put("token_suffix", InitHelper.lastFourChars(user.getToken()));
        params.put("resume_from_background", resumeFromBackground);
        // cost_ms is a string, e.g. "1250ms" for a login begun 1250 ms earlier. It is left out
        // when no begin mark is set, such as after an earlier success reset it to 0.
        if (loginStartTime > 0) {
            params.put("cost_ms", (SystemClock.elapsedRealtime() - loginStartTime) + "ms");
        }
        trackEvent("login_success", params);
        // A resume from background sends only login_success with resume_from_background true and
        // skips the per-type event.
        if (!resumeFromBackground) {
            String eventName = null;
            if (accountType == AccountType.Visitor) {
                eventName = "login_visitor_success";
            } else if (accountType == AccountType.Email) {
                eventName = "login_email_success";
            } else if (accountType == AccountType.Google) {
                eventName = "login_google_success";
            } else if (accountType == AccountType.Facebook) {
                eventName = "login_facebook_success";
            } else if (accountType == AccountType.HuaWei) {
                eventName = "login_huawei_success";
            }
            if (eventName != null) {
                trackEvent(eventName, params);
            }
        }
        // Reset so a later login_success with no new begin leaves out cost_ms instead of measuring
        // from a stale mark.
        loginStartTime = 0;
    }

    /**
     * 购买事件
     * **/
    @Override
    public void onPurchase(String eventName, SFOrder orderInfo, int sdkCode, String sdkMsg) {
        Map params = new HashMap();
        // orderInfo may be null; the event then holds only the http fields, if given, plus the
        // common fields.
        if (orderInfo != null) {
            // The one formatted string is reused for price and, on success, for each revenue key.
            String priceUsd = orderInfo.formatPrice();
            params.put("price", priceUsd);
            params.put("currency", orderInfo.getCurrency());
            params.put("quantity", orderInfo.getQuantity());
            params.put("product_id", orderInfo.getProductID());
            params.put("product_name", orderInfo.getProductName());
            params.put("product_desc", orderInfo.getProductDesc());
            params.put("receipt_id", orderInfo.getCpOrderID());
            if (orderInfo.getOrderResult() != null) {
                params.put("order_id", orderInfo.getOrderResult().getOrderID());
            }
            // Only the exact name "purchase_success" adds the af_ and $ duplicates of price,
            // revenue, currency and quantity.
            if (TextUtils.equals(eventName, "purchase_success")) {
                params.put("af_price", priceUsd);
                params.put("af_revenue", priceUsd);
                params.put("af_currency", orderInfo.getCurrency());
                params.put("af_quantity", orderInfo.getQuantity());
                params.put("$Price", priceUsd);
                params.put("$Revenue", priceUsd);
                params.put("$CurrName", orderInfo.getCurrency());
                params.put("$Quantity", orderInfo.getQuantity());
            }
        }
        // Integer.MIN_VALUE marks "no code": passing it leaves out http_code and http_message,
        // while any other value, including 0 or a negative, adds both.
        if (sdkCode > Integer.MIN_VALUE) {
            params.put("http_code", sdkCode);
            params.put("http_message", sdkMsg);
        }
        trackEvent(eventName, params);
    }

    /**
     * 预注册事件
     * **/
    @Override
    public void onPreRegistration(PurchaseRecord2 record) {
        Map params = new HashMap();
        params.put("success", true);
        params.put("product_id", record.getProductId());
        params.put("product_name", record.getProductName());
        params.put("purchase_time", record.getPurchaseTime());
        params.put("purchase_token", record.getPurchaseToken());
        trackEvent("pre_registration", params);
    }

    /**
     * Token刷新相关事件
     * **/
    @Override
    public void onTokenRefresh(String eventName, SFUser user, int sdkCode, String sdkMsg) {
        boolean isSuccess = false;
        Map params = new HashMap();
        // For "refresh_token", success reflects whether NetworkMonitor reports a connection when
        // the refresh starts. The login timer is also restarted, so a following onLoginSuccess
        // reports cost_ms from the refresh start.
        if ("refresh_token".equals(eventName)) {
            loginStartTime = SystemClock.elapsedRealtime();
            isSuccess = NetworkMonitor.getInstance().isConnected();
        } else if ("refresh_token_success".equals(eventName)) {
            isSuccess = true;
        }
        params.put("success", isSuccess);
        params.put("account_type", user.getAccountType());
        params.put("user_id", user.getUid());
        params.put("user_name", user.getLoginName());
        params.put("token_suffix", InitHelper.lastFourChars(user.getToken()));
        // Only the "refresh_token_failed" stage carries the server code and message. Any other
        // eventName is reported with success false.
        if ("refresh_token_failed".equals(eventName)) {
            params.put("http_code", sdkCode);
            params.put("http_message", sdkMsg);
        }
        trackEvent(eventName, params);
    }

    /**
     * 注册成功事件
     * **/
    @Override
    public void onRegister(SFUser user) {
        Map params = new HashMap();
        params.put("success", true);
        params.put("account_type", user.getAccountType());
        params.put("user_id", user.getUid());
        params.put("user_name", user.getLoginName());
        params.put("token_suffix", InitHelper.lastFourChars(user.getToken()));
        trackEvent("register", params);
    }

    /**
     * 角色相关信息事件
     * **/
    @Override
    public void onRoleEvent(String eventName, SFRoleData role) {
        Map params = new HashMap();
        // A null role still sends eventName, carrying only the common fields.
        if (role != null) {
            params.put("role_id", role.getRoleID());
            params.put("role_name", role.getRoleName());
            params.put("server_id", role.getServerID());
            params.put("server_name", role.getServerName());
            params.put("level", role.getRoleLevel());
            params.put("score", 0);
        }
        trackEvent(eventName, params);
    }


    /**
     * Writes into the caller's map, so repeated calls overwrite the same keys with fresh values;
     * eventName, gameId and listener are not read here. When userId is set, it replaces any
     * user_id the caller put in, such as the SFUser uid in login_success. While userId is null or
     * empty, the caller's value stays.
     */
    @Override
    public void addCommonParams(String eventName, String gameId, Map params, SFRequestListener listener){
        if (!TextUtils.isEmpty(userId)) {
            params.put("user_id", userId);
        }
        // event_time uses the current time from SdkSettings' manager, formatted by DateUtil.
        params.put("event_time", DateUtil.formatTime(SdkSettings.getInstance().getManager().getCurrentTime()));
        params.put("app_version", AppInfo.getAppVersion());
        params.put("sdk_version", AppInfo.getSdkVersion());
        params.put("device_id", DeviceIds.getDeviceId());
        params.put("advertising_id", DeviceIds.getAdvertisingId());
        params.put("platform_id", SFPlatformImpl.getInstance2().getPlatformId());
        params.put("platform_name", SFPlatformImpl.getInstance2().getPlatformChannel());
        params.put("network_type", NetworkMonitor.getInstance().getNetworkType());

    }




    /**
     *
     * 发送事件
     * @param eventName 事件的唯一标识
     * @param params 事件参数
     */
    public void trackEvent(String eventName, Map params) {
        // Passes no listener.
        this.trackEvent(eventName, params, null);
    }

    /**
     * 发送事件的回调接口
     * @param eventName 事件id
     * @param params 事件参数
     * @param listener 回调
     */
    @Override
    public void trackEvent(String eventName, Map params, SFRequestListener listener) {
        // A null map is replaced so addCommonParams always has one to write into; the caller never
        // sees the new map.
        if (null == params) {
            params = new HashMap();
        }
        // This class does nothing with the map after enrichment; sendEvent is the path that hands
        // events to the manager.
        this.addCommonParams(eventName, gameId, params, listener);

    }

    /**
     * 设置用户ID
     */
    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }
    /**
     * 是否已选择退出数据采集
     */
    @Override
    public boolean isOptedOut() {
        return optedOut;
    }

    /**
     * 获取Name
     * **/
    @Override
    public String getName() {
        return sdkName;
    }

    /**
     * Runs each Runnable queued for this sdkName in list order, then empties that same list object
     * in place.
     */
    public void flushPendingTasks() {
        // Holds the manager's lock, which runWhenReady also takes, so a task queued from another
        // thread meanwhile is neither lost nor added while the list is being walked.
        synchronized (AnalyticsManager.getInstance()) {
            List callbacks = AnalyticsManager.getInstance().getPendingCallbacks(sdkName);
            if (callbacks != null && !callbacks.isEmpty()) {
                Iterator iterator = callbacks.iterator();
                while (iterator.hasNext()) {
                    Runnable runnable = (Runnable)iterator.next();
                    // The manager lock is held while tasks run. A task that throws ends the loop
                    // before clear(), so it and the tasks after it stay queued.
                    runnable.run();
                }
                callbacks.clear();
            }
        }
    }

    protected void sendEvent(String pluginName, String eventName, Map params) {
        // Delivery is deferred until the manager runs the task for this pluginName. The captured
        // arguments must stay effectively final.
        AnalyticsManager.getInstance().runWhenReady(pluginName, new Runnable() {

            @Override
            public void run() {
                // A null listener is passed, so the caller gets no result back.
                AnalyticsManager.getInstance().trackEventForChannel(pluginName, eventName, params, null);
            }
        });
    }

    /**
     * 初始化SDK失败发生的事件
     */
    @Override
    public void onInitFailed(int sdkCode, String sdkMsg) {
        Map params = new HashMap();
        // initStartTime is left set here, so a later onInitSuccess with no new onInitStart still
        // measures from the first start.
        params.put("success", false);
        params.put("http_code", sdkCode);
        params.put("http_message", sdkMsg);
        trackEvent("init_failed", params);
    }

    /**
     * 初始化SDK成功发生的事件
     **/
    @Override
    public void onInitSuccess() {
        Map params = new HashMap();
        params.put("success", true);
        if (initStartTime > 0) {
            params.put("cost_ms", (SystemClock.elapsedRealtime() - initStartTime) + "ms");
        }
        trackEvent("init_success", params);
        // Reset so a repeated success with no new start leaves out cost_ms.
        initStartTime = 0;
    }

    @Override
    public void onLinkFailed(int sdkCode, String sdkMsg) {
        Map params = new HashMap();
        // Unlike init_failed, no success key is set here.
        params.put("http_code", sdkCode);
        params.put("http_message", sdkMsg);
        trackEvent("link_failed", params);
    }

    /**
     *  绑定账号成功后发生的事件
     */
    @Override
    public void onLinkSuccess(SFUser user) {
        int accountType = user.getAccountType();
        Map params = new HashMap();
        params.put("success", true);
        params.put("account_type", accountType);
        params.put("user_id", user.getUid());
        params.put("user_name", user.getLoginName());
        params.put("token_suffix", InitHelper.lastFourChars(user.getToken()));
        trackEvent("link_success", params);
        String eventName = null;
        if (accountType == AccountType.Email) {
            eventName = "link_email_success";
        } else if (accountType == AccountType.Google) {
            eventName = "link_google_success";
        } else if (accountType == AccountType.Facebook) {
            eventName = "link_facebook_success";
        } else if (accountType == AccountType.HuaWei) {
            eventName = "link_huawei_success";
        }
        if (eventName != null) {
            trackEvent(eventName, params);
        }
    }


    /**
     * 登录账号失败发生的事件
     */
    @Override
    public void onLoginFailed(int sdkCode, String sdkMsg) {
        Map params = new HashMap();
        params.put("http_code", sdkCode);
        params.put("http_message", sdkMsg);
        trackEvent("login_failed", params);
        // Resetting the timer makes a later success with no new begin leave out cost_ms.
        loginStartTime = 0;
    }


    /**
     * 发生登出时触发的事件
     **/
    @Override
    public void onLogout() {
        Map params = new HashMap();
        params.put("success", true);
        trackEvent("logout", params);
        // Cleared after tracking, so the logout event still carries the user_id being logged out.
        userId = null;
        loginStartTime = 0;
    }
}
