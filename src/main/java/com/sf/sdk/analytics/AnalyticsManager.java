/*
 * Routes analytics to the registered EventTracker plugins. PluginManager hands each analytics
 * PluginInfo to registerPlugin, which gives the plugin the configured event prefix and appends it
 * to the list; unregisterPlugin takes it out again. Custom events pass validateEvent and then go,
 * through addCommonParams, either to every plugin or to one plugin found by name. The notify
 * methods call the matching EventTracker callback on each plugin in registration order, each call
 * in its own try. runWhenReady either runs a task at once or keeps it in pendingCallbacks under a
 * plugin name.
 */
package com.sf.sdk.analytics;

import android.text.TextUtils;

import com.sf.sdk.SFRequestListener;
import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.model.AccountDeletion;
import com.sf.sdk.model.PurchaseRecord2;
import com.sf.sdk.plugin.PluginInfo;
import com.sf.sdk.plugin.PluginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AnalyticsManager {
    /**
     * Log tag for registration and tracking messages; the notify methods pass the same literal
     * directly.
     */
    private static final String TAG = "SFSDK";
    /**
     * Holds the registered EventTracker instances in registration order. Every dispatch and notify
     * walks this list front to back, and the last-plugin rule in dispatchTrackEvent depends on
     * this order.
     */
    private final List plugins;
    /**
     * Fixed-size list holding only "ad_impression". Only isExcludedEvent reads it; the tracking
     * methods here do not consult it.
     */
    private final List excludedEvents;
    /**
     * Maps a name to its PluginInfo. It is used to reject a second registration under a name
     * already present, and unregisterPlugin checks it by name.
     */
    private final Map pluginInfos;
    /**
     * Read once in the constructor, so a later change to the resource config is not seen by this
     * instance.
     */
    private final String eventPrefix;
    /**
     * Maps a plugin name to the list of Runnables queued by runWhenReady. Each list is created on
     * first use, and this class never empties it.
     */
    private final Map pendingCallbacks;

    /**
     * Used for event names and for parameter keys. A name must start with a letter, followed by up
     * to 49 letters, digits or underscores, so it has 1 to 50 characters. Example: "level_up" and
     * "A1" match, while "1st", "a-b" and any 51-character name do not.
     */
    private static final Pattern EVENT_NAME_PATTERN = Pattern
            .compile("^[a-zA-Z][a-zA-Z\\d_]{0,49}$", Pattern.CASE_INSENSITIVE);

    /**
     * Construction reads the resource config from SdkSettings, which happens on the first
     * getInstance call.
     */
    public AnalyticsManager() {
        // Every plugin receives the event prefix through setGameId, and trackEvent uses it as the
        // default gameId.
        eventPrefix = SdkSettings.getInstance().getResourceConfig().getEventPrefix();
        plugins = new ArrayList();
        excludedEvents = Arrays.asList("ad_impression");
        pluginInfos = new LinkedHashMap();
        pendingCallbacks = new LinkedHashMap();
    }

    /**
     * Returns the instance that PluginManager creates lazily, so every caller shares one manager
     * and one plugin list.
     */
    public static AnalyticsManager getInstance() {
        return PluginManager.getInstance().getAnalyticsManager();
    }

    /**
     * A second PluginInfo with a name already present is ignored without a log line, so the first
     * registration under a name wins and setGameId runs once per name. A null info, a null plugin,
     * or a plugin that is not an EventTracker only produces a warning.
     */
    public void registerPlugin(PluginInfo info) {
        if (info != null && info.getPlugin() != null) {
            if (info.getPlugin() instanceof EventTracker) {
                if (!pluginInfos.containsKey(info.getName())) {
                    EventTracker plugin = (EventTracker) info.getPlugin();
                    // The prefix is set before the plugin joins the list, so the plugin has it
                    // before any event reaches it.
                    plugin.setGameId(eventPrefix);
                    pluginInfos.put(info.getName(), info);
                    plugins.add(plugin);
                }
            } else {
                Logger2.warn(TAG, "Failed to register analytics plugin, the plugin is not implement IAnalytics");
            }
        } else {
            Logger2.warn(TAG, "Failed to register analytics plugin, the plugin is null");
        }
    }

    /**
     * Looks the entry up by the PluginInfo's name, then removes the plugin instance from the list
     * by equals; an unknown name does nothing. PluginManager.initPlugin calls this for analytics
     * plugins whose isSyncInit is false.
     */
    public void unregisterPlugin(PluginInfo info) {
        if (info != null && pluginInfos.containsKey(info.getName())) {
            pluginInfos.remove(info.getName());
            plugins.remove((EventTracker) info.getPlugin());
        }
    }

    /**
     * A null name fails here. The callers test for empty first, so they can log a separate message
     * for that case.
     */
    private static boolean isValidName(String name) {
        if (name != null && EVENT_NAME_PATTERN.matcher(name).matches()) {
            return true;
        }
        return false;
    }

    /**
     * Linear search that returns the first registered plugin whose own getName equals name; that
     * name can differ from the one its PluginInfo was registered under. TextUtils.equals treats
     * two nulls as equal. Returns null when nothing matches or the list is empty.
     */
    private EventTracker findPlugin(String name) {
        if (plugins.isEmpty())
            return null;
        Iterator iterator = plugins.iterator();

        EventTracker plugin;
        do {
            if (!iterator.hasNext())
                return null;
            plugin = (EventTracker) iterator.next();
        } while (!TextUtils.equals(name, plugin.getName()));

        return plugin;
    }

    /**
     * Sends one validated event to every registered plugin. An invalid name or key stops the call
     * after a log line, before any plugin runs, and the listener is not invoked here. A null
     * params becomes an empty map, and the same map object goes to every plugin, so any change one
     * plugin makes to it is seen by the plugins after it.
     */
    public void dispatchTrackEvent(String eventType, String gameId, Map params,
                                   SFRequestListener listener) {
        if (validateEvent(eventType, params)) {
            if (params == null) {
                params = new HashMap();
            }
            // The size is read once, so "last" in the listener rule means index count - 1 at the
            // time of the call.
            int count = plugins.size();
            boolean listenerGiven = false;
            // Only one plugin gets the listener: AppsFlyer if present, otherwise the last one
            for (int i = 0; i < count; i++) {
                EventTracker plugin = (EventTracker) plugins.get(i);
                try {
                    // Every plugin goes through addCommonParams. Example: with
                    // plugins [ThinkingData, AppsFlyer, X] and a listener, AppsFlyer gets the
                    // listener and the other two get a null listener, all under the same name. With
                    // [A, B], B gets it. If the chosen plugin throws first, the listener can still
                    // go to a later match.
                    if (!listenerGiven && listener != null
                            && ("AppsFlyer".equals(plugin.getName()) || i == count - 1)) {
                        plugin.addCommonParams(eventType, gameId, params, listener);
                        listenerGiven = true;
                    } else {
                        plugin.addCommonParams(eventType, gameId, params, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.error(TAG, "The analytic plugin onTrackEvent failed."
                            + plugin.getClass().getName());
                }
            }
        }
    }

    /**
     * Uses the configured event prefix as the gameId for all plugins.
     */
    public void trackEvent(String eventType, Map params, SFRequestListener listener) {
        dispatchTrackEvent(eventType, eventPrefix, params, listener);
    }

    /**
     * Validates exactly as dispatchTrackEvent does, then only the plugin returned by findPlugin
     * gets the event, together with the caller's listener. If no registered plugin has that name,
     * nothing is sent and the listener is never called.
     */
    public void trackEventForPlugin(String name, String eventType, String gameId, Map params,
                                    SFRequestListener listener) {
        if (validateEvent(eventType, params)) {
            if (params == null) {
                params = new HashMap();
            }
            EventTracker plugin = findPlugin(name);
            if (plugin != null) {
                try {
                    plugin.addCommonParams(eventType, gameId, params, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.error(TAG, "The analytic plugin onTrackEvent failed."
                            + plugin.getClass().getName());
                }
            }
        }
    }

    /**
     * Single-plugin counterpart of trackEvent, with the event prefix as gameId.
     */
    public void trackEventForChannel(String name, String eventType, Map params,
                                     SFRequestListener listener) {
        trackEventForPlugin(name, eventType, eventPrefix, params, listener);
    }


    /**
     * Returns true only when the event name matches EVENT_NAME_PATTERN and every key of
     * additionalData does too; values are never checked. Each key is cast to String, so a
     * non-String key throws ClassCastException out of the tracking call. Only the first failure
     * found is logged. Example: "purchase" with {"amount": 5, "2x": 1} is rejected at "2x", while
     * a null or empty map leaves only the name to check.
     */
    private boolean validateEvent(String eventType, Map additionalData) {
        String errorMsg = null;
        if (TextUtils.isEmpty(eventType)) {
            errorMsg = "The event name cannot be null or empty.";
        } else if (!isValidName(eventType)) {
            errorMsg = "The event name " + eventType + " is invalid. The event name must be "
                    + "string that starts with English letter, and contains letter, number, and '_'. "
                    + "The max length of the event name is 50.";
        } else {
            if (additionalData != null && !additionalData.isEmpty()) {
                Iterator iterator = additionalData.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String key = (String) entry.getKey();
                    if (TextUtils.isEmpty(key)) {
                        errorMsg = "The params cannot contain null or empty property name.";
                        break;
                    }

                    if (!isValidName(key)) {
                        errorMsg = "The property name " + key + " is invalid. "
                                + "The property name must be string that starts with English letter, and contains letter, number, and '_'. "
                                + "The max length of the event name is 50.";
                        break;
                    }
                }
            }
        }

        if (errorMsg != null) {
            Logger2.error(TAG, errorMsg);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Always reports the login as not resumed from background.
     */
    public void loginUser(SFUser user) {
        notifyLoginSuccess(user, false);
    }


    /**
     * An exception from one plugin is logged with that plugin's class name and the loop moves on,
     * so every plugin is still called. Every notify method below follows the same pattern.
     */
    public void notifyInitFailed(int code, String errorMsg) {
        Iterator iterator = plugins.iterator();

        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();
            try {
                plugin.onInitFailed(code, errorMsg);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onInitFailed failed."
                        + plugin.getClass().getName());
            }
        }

    }

    public void notifyInitSuccess() {
        Iterator iterator = plugins.iterator();

        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();

            try {
                plugin.onInitSuccess();
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onInitSuccess failed." + plugin.getClass().getName());
            }
        }

    }

    /**
     * Reaches only plugins registered so far. A plugin registered later does not get this call
     * replayed.
     */
    public void notifyInitStart() {
        Iterator iterator = plugins.iterator();

        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();

            try {
                plugin.onInitStart();
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onInitStart failed." + plugin.getClass().getName());
            }
        }

    }

    /**
     * The tutorial id and content are passed through as given. Unlike trackEvent, this path does
     * not check them against EVENT_NAME_PATTERN.
     */
    public void notifyTutorialComplete(String tutorialId, String content) {
        Iterator iterator = plugins.iterator();

        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();

            try {
                plugin.onTutorialCompleted(tutorialId, content);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onCompleteTutorial failed." + plugin.getClass().getName());
            }
        }

    }

    /**
     * The user is passed exactly as given, including null.
     */
    public void notifyRegister(SFUser user) {
        Iterator iterator = plugins.iterator();

        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();

            try {
                plugin.onRegister(user);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onRegister failed." + plugin.getClass().getName());
            }
        }

    }

    public void notifyPreRegistration(PurchaseRecord2 record) {
        Iterator iterator = plugins.iterator();

        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();
            try {
                plugin.onPreRegistration(record);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onPreRegistration failed." + plugin.getClass().getName());
            }
        }
    }

    /**
     * eventType is passed to every plugin without validation, and it also appears in the error log
     * next to the plugin's class name.
     */
    public void notifyRoleEvent(String eventType, SFRoleData role) {
        Iterator iterator = plugins.iterator();

        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();

            try {
                plugin.onRoleEvent(eventType, role);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onRoleEvent failed." + "[" + eventType + "]"
                        + plugin.getClass().getName());
            }
        }

    }

    /**
     * The same friendIds list object is handed to each plugin in turn.
     */
    public void notifyInviteFriend(String requestId, List friendIds) {
        Iterator iterator = plugins.iterator();

        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();

            try {
                plugin.onInviteFriend(requestId, friendIds);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onInviteFriend failed." + plugin.getClass().getName());
            }
        }

    }

    public void notifyEmailVerify(String address, String type) {
        Iterator iterator = plugins.iterator();

        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();

            try {
                plugin.onEmailVerify(address, type);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onEmailVerify failed." + plugin.getClass().getName());
            }
        }

    }

    public void notifyDeleted(AccountDeletion deletion) {
        Iterator iterator = plugins.iterator();

        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();

            try {
                plugin.onAccountDeleted(deletion);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onDeleted failed." + plugin.getClass().getName());
            }
        }

    }

    public void notifyLogout() {
        Iterator iterator = plugins.iterator();

        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();

            try {
                plugin.onLogout();
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onLogout failed." + plugin.getClass().getName());
            }
        }

    }

    public void notifyLoginFailed(int code, String errorMsg) {
        Iterator iterator = plugins.iterator();

        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();

            try {
                plugin.onLoginFailed(code, errorMsg);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onLoginFailed failed." + plugin.getClass().getName());
            }
        }

    }

    public void notifyLoginBegin(int accountType) {
        Iterator iterator = plugins.iterator();

        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();

            try {
                plugin.onLoginBegin(accountType);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onLoginBegin failed." + plugin.getClass().getName());
            }
        }

    }

    /**
     * loginUser also reaches this method, with resumeFromBackground set to false.
     */
    public void notifyLoginSuccess(SFUser user, boolean resumeFromBackground) {
        Iterator iterator = plugins.iterator();

        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();

            try {
                plugin.onLoginSuccess(user, resumeFromBackground);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onLoginSuccess failed." + plugin.getClass().getName());
            }
        }

    }

    public void notifyLinkFailed(int code, String errorMsg) {
        Iterator iterator = plugins.iterator();

        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();

            try {
                plugin.onLinkFailed(code, errorMsg);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onLinkFailed failed." + plugin.getClass().getName());
            }
        }

    }

    public void notifyLinkBegin(int accountType, SFUser user) {
        Iterator iterator = plugins.iterator();

        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();

            try {
                plugin.onLinkBegin(accountType, user);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onLinkBegin failed." + plugin.getClass().getName());
            }
        }

    }

    public void notifyLinkSuccess(SFUser linkedUser) {
        Iterator iterator = plugins.iterator();

        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();

            try {
                plugin.onLinkSuccess(linkedUser);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onLinkSuccess failed." + plugin.getClass().getName());
            }
        }

    }

    /**
     * Passes Integer.MIN_VALUE as the code and null as the message. trackOrder passes the same two
     * values.
     */
    public void refreshToken(String eventType, SFUser user) {
        notifyRefreshToken(eventType, user, Integer.MIN_VALUE, null);
    }

    public void notifyRefreshToken(String eventType, SFUser user, int code, String message) {
        Iterator iterator = plugins.iterator();

        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();

            try {
                plugin.onTokenRefresh(eventType, user, code, message);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onRefreshToken failed." + plugin.getClass().getName());
            }
        }

    }

    /**
     * Uses the same code and message values as refreshToken. Callers that have a real code and
     * message call notifyOrderEvent directly.
     */
    public void trackOrder(String eventType, SFOrder order) {
        notifyOrderEvent(eventType, order, Integer.MIN_VALUE, null);
    }

    public void notifyOrderEvent(String eventType, SFOrder order, int code, String errorMsg) {
        Iterator iterator = plugins.iterator();

        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();

            try {
                plugin.onPurchase(eventType, order, code, errorMsg);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onOrderEvent failed." + "[" + eventType + "]"
                        + plugin.getClass().getName());
            }
        }

    }

    /**
     * The rating is passed through without any range check.
     */
    public void notifyGameCustomReview(float rating, String input) {
        Iterator iterator = plugins.iterator();

        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();

            try {
                plugin.onGameReview(rating, input);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onGameCustomReview failed." + plugin.getClass().getName());
            }
        }

    }

    public void notifyGameServerError(String type, String url, String result) {
        Iterator iterator = plugins.iterator();

        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();

            try {
                plugin.onGameServerError(type, url, result);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onGameServerError failed." + plugin.getClass().getName());
            }
        }

    }

    public void notifySdkParseError(String url, String response, String errorMsg) {
        Iterator iterator = plugins.iterator();

        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();

            try {
                plugin.onParseError(url, response, errorMsg);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onSdkParseError failed." + plugin.getClass().getName());
            }
        }

    }

    public void notifyInternalError(String msg) {
        Iterator iterator = plugins.iterator();

        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();

            try {
                plugin.onInternalError(msg);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin onSdkInternalError failed." + plugin.getClass().getName());
            }
        }

    }

    /**
     * Every plugin's setUserId receives the userId, and a null value is not filtered out.
     */
    public void notifySetUserId(String userId) {
        Iterator iterator = plugins.iterator();
        while (iterator.hasNext()) {
            EventTracker plugin = (EventTracker) iterator.next();

            try {
                plugin.setUserId(userId);
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.error("SFSDK", "The analytic plugin setUserId failed." + plugin.getClass().getName());
            }
        }
    }

    /**
     * The task runs at once, on the caller's thread, only when a plugin with that name is
     * registered and its isOptedOut returns true. Otherwise it is queued under the name, and that
     * includes the case where no plugin has the name. Example: runWhenReady("X", r) with no plugin
     * named X adds r to the list for "X".
     */
    public synchronized void runWhenReady(String name, Runnable runnable) {
        EventTracker plugin = findPlugin(name);
        if (plugin != null && plugin.isOptedOut()) {
            runnable.run();
        } else {
            // Kept per plugin name until fetched through getPendingCallbacks()
            List pendingList = (List) pendingCallbacks.get(name);
            if (pendingList == null) {
                pendingList = new ArrayList();
                pendingCallbacks.put(name, pendingList);
            }
            ((List) pendingList).add(runnable);
        }

    }

    /**
     * Returns the stored list itself, not a copy, or null if nothing was queued under that name.
     * The entries stay in the list after this call.
     */
    public List getPendingCallbacks(String pluginName) {
        return (List) pendingCallbacks.get(pluginName);
    }

    /**
     * Exact, case-sensitive match, so only "ad_impression" returns true.
     */
    public boolean isExcludedEvent(String event) {
        return excludedEvents.contains(event);
    }



}
