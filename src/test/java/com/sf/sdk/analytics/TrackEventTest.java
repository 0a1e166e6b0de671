/*
 * Calls the SDK's analytics methods directly and checks what each tracker recorded: ThinkingData's
 * EVENTS and USER_OPERATIONS, AppsFlyer's events and Firebase's loggedEvents, looked up by name
 * through td, af and fb. A local SdkServer is started at most once per JVM, with the review switch
 * off in its init config, before the host starts, so the SDK's startup can see that switch. Tests
 * that track events call host.settle() before any lookup. Each lookup returns the first event of a
 * name, so each test logs names that no other test uses.
 */
package com.sf.sdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import com.appsflyer.AppsFlyerLib;
import com.dranelio.ludoland.GameHost;
import com.dranelio.ludoland.SfSdkHelp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.data.SFAppsFlyerData;
import com.sf.sdk.data.SFFirebaseData;
import com.sf.sdk.firebase.FirebaseChannel;
import com.sf.sdk.plugin.PluginInfo;
import com.sf.sdk.plugin.PluginManager;
import com.sf.sdk.thinkingdata.ThinkingDataBridge;
import com.sf.server.SdkServer;

import cn.thinkingdata.analytics.TDAnalytics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The SDK's analytics calls the game does not send itself, and the trackers' queues. */
@RunWith(RobolectricTestRunner.class)
public class TrackEventTest {
    private GameHost host;
    /**
     * Holds "ok" or "code message" for each listener answer, in the order they come.
     */
    private final List<String> answers = new ArrayList<>();
    private final SFRequestListener listener = new SFRequestListener() {
        @Override
        public void onSuccess() {
            answers.add("ok");
        }

        @Override
        public void onFailed(int code, String message) {
            answers.add(code + " " + message);
        }
    };

    @Before
    public void start() throws Exception {
        // The server stays running after the first test, and later tests reuse it and its config.
        if (SdkServer.current() == null) {
            SdkServer.start(SdkServer.PORT).getInitConfig().put("gameFunctionSwitch", new JSONObject().put("review", false));
        }
        host = new GameHost(null).start(null);
    }

    private static SFPlatform sdk() {
        return SFPlatform.getInstance();
    }

    /**
     * Builds a single-entry event parameter map.
     */
    private static Map<String, Object> params(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void trackEventWithAListenerGetsItsAnswer() throws Exception {
        sdk().trackEvent("with_answer", params("stage", 4), listener);
        host.settle();
        // One call gives exactly one answer.
        assertEquals("[ok]", answers.toString());
        // every tracker gets it under the same name as without a listener
        assertEquals(4, td("with_answer").properties.getInt("stage"));
        // AppsFlyer keeps the Integer from the map, so it equals the boxed 4.
        assertEquals(4, af("with_answer").values.get("stage"));
        assertNotNull(fb("with_answer"));
    }

    @Test
    public void trackEventForOneTracker() {
        // The three calls cover a named tracker with no listener, a named tracker with a listener,
        // and a name that matches no tracker.
        sdk().trackEvent("Firebase", "only_firebase", params("k", "v"));
        sdk().trackEvent("ThinkingData", "only_thinking", params("k", "v"), listener);
        sdk().trackEvent("Nobody", "only_nobody", params("k", "v"), listener);
        host.settle();
        assertEquals("v", fb("only_firebase").getString("k"));
        assertNull(td("only_firebase"));
        assertNull(af("only_firebase"));
        assertNotNull(td("only_thinking"));
        assertNull(af("only_thinking"));
        assertNull(fb("only_thinking"));
        // an unknown tracker logs nothing and, as the code says, never answers
        assertNull(td("only_nobody"));
        // The single "ok" comes from the ThinkingData call.
        assertEquals("[ok]", answers.toString());
    }

    @Test
    public void completeTutorialIsTracked() throws Exception {
        sdk().completeTutorial("step_3", "goods_9");
        host.settle();
        // The SDK logs the tutorial under the fixed name sf_tutorial_completion, with tutorial_id
        // and content as properties.
        JSONObject p = td("sf_tutorial_completion").properties;
        assertEquals("step_3", p.getString("tutorial_id"));
        assertEquals("goods_9", p.getString("content"));
        assertEquals("step_3", af("sf_tutorial_completion").values.get("tutorial_id"));
    }

    @Test
    public void thinkingUserProperties() throws Exception {
        // Only operations added after this count are compared.
        int mark = TDAnalytics.USER_OPERATIONS.size();
        sdk().thinkingUserProperties("user_set", "vip", 3);
        // An unset with a null value still records the key.
        sdk().thinkingUserProperties("user_unset", "nick", null);
        // A delete needs neither key nor value, and it is recorded under the type "user_del".
        sdk().thinkingUserProperties("user_delete", null, null);
        // Copied so that later additions to the shared list cannot change what is checked.
        List<TDAnalytics.UserOperation> ops = new ArrayList<>(TDAnalytics.USER_OPERATIONS.subList(mark, TDAnalytics.USER_OPERATIONS.size()));
        assertEquals(3, ops.size());
        assertEquals("user_set", ops.get(0).type);
        assertEquals(3, ops.get(0).properties.getInt("vip"));
        assertEquals("user_unset", ops.get(1).type);
        assertTrue(ops.get(1).properties.has("nick"));
        assertEquals("user_del", ops.get(2).type);
    }

    @Test
    public void userOperationsWaitForThinkingData() throws Exception {
        int mark = TDAnalytics.USER_OPERATIONS.size();
        ThinkingDataBridge.setReady(false);
        sdk().thinkingUserProperties("user_add", "coins", 5);
        sdk().thinkingUserProperties("user_setOnce", "first", "x");
        // Setting not-ready a second time neither sends nor drops the queued operations.
        ThinkingDataBridge.setReady(false);
        assertEquals(mark, TDAnalytics.USER_OPERATIONS.size());
        // Becoming ready sends both queued operations at once, in the order they were made.
        ThinkingDataBridge.setReady(true);
        assertEquals(mark + 2, TDAnalytics.USER_OPERATIONS.size());
        assertEquals("user_add", TDAnalytics.USER_OPERATIONS.get(mark).type);
        assertEquals("user_setOnce", TDAnalytics.USER_OPERATIONS.get(mark + 1).type);
    }

    @Test
    public void tasksForATrackerNotYetStartedRunOnceItIs() {
        List<String> ran = new ArrayList<>();
        // "Firebase2" is a tracker name that nothing has registered, so the task waits.
        AnalyticsManager.getInstance().runWhenReady("Firebase2", () -> ran.add("sent"));
        assertTrue(ran.isEmpty());
        PluginInfo info = PluginInfo.createAnalytics("Firebase2", FirebaseChannel.class, false);
        info.setPlugin(new FirebaseChannel());
        // as PluginManager does: registered first, started later
        PluginManager.getInstance().registerPlugin(info);
        try {
            assertTrue(ran.isEmpty());
            // Starting the plugin under its registered name runs the queued task.
            info.getPlugin().init2(RuntimeEnvironment.getApplication(), "Firebase2");
            assertEquals("[sent]", ran.toString());
            // Once the tracker is started, a new task runs at once instead of waiting.
            AnalyticsManager.getInstance().runWhenReady("Firebase2", () -> ran.add("now"));
            assertEquals("[sent, now]", ran.toString());
        } finally {
            // Removed so that the extra tracker does not receive events in later tests.
            AnalyticsManager.getInstance().unregisterPlugin(info);
        }
    }

    @Test
    public void startupEventsReachThinkingDataWithThePrefix() {
        for (String name : new String[]{"sf_init_start", "sf_init_success", "sf_appsflyer_init",
                "sf_appsflyer_success", "sf_thinking_success", "sf_firebase_success"}) {
            // The message gives the number of events logged so far, which helps when one name is
            // missing.
            assertNotNull(name + " in " + TDAnalytics.EVENTS.size(), td(name));
        }
    }

    @Test
    public void thinkingDataIdReachesTheGame() {
        String distinct = TDAnalytics.getDistinctId();
        assertNotNull(distinct);
        assertEquals(distinct, sdk().getThinkingData().getDistinctId());
        // The same distinct id is given by ThinkingData itself, by the SDK's accessor and by the
        // helper the game reads.
        assertEquals(distinct, SfSdkHelp.GetShuShuId());
    }

    @Test
    public void appsFlyerData() throws Exception {
        Map<String, Object> conversion = new HashMap<>();
        conversion.put("media_source", "ads_x");
        conversion.put("is_first_launch", true);
        // Feeds conversion data straight to AppsFlyer's listener, as if it had just arrived.
        AppsFlyerLib.getInstance().conversionListener.onConversionDataSuccess(conversion);
        SFAppsFlyerData data = sdk().getAppsFlyerData();
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(null), data.getAppsFlyerUID());
        // The SDK hands the conversion data on as a JSON string.
        assertEquals("ads_x", new JSONObject(data.getConversionData()).getString("media_source"));
    }

    @Test
    public void firebaseData() throws Exception {
        SFFirebaseData data = sdk().getFirebaseData();
        FirebaseAnalytics fa = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // Each value must match what Firebase itself reports; getResult throws if its task failed.
        assertEquals(fa.getAppInstanceId().getResult(RuntimeException.class), data.getAppInstanceId());
        assertEquals(fa.getFirebaseInstanceId(), data.getFirebaseInstanceId());
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(RuntimeException.class), data.getFirebaseMessagingToken());
    }

    @Test
    public void setPlatformGoesIntoEveryEvent() {
        sdk().setPlatform("unity", "2022.3");
        // A call with an empty id is ignored, so "unity" and "2022.3" stay in force.
        sdk().setPlatform("", "ignored");
        sdk().trackEvent("after_platform", null);
        host.settle();
        // The platform values are added to every Firebase event's bundle.
        Bundle b = fb("after_platform");
        assertEquals("unity", b.getString("platform_id"));
        assertEquals("2022.3", b.getString("platform_name"));
    }

    @Test
    public void debugModeFollowsTheBuild() {
        // MyApplication sets the release build's debug mode (off) before AppsFlyer starts
        assertFalse(AppsFlyerLib.getInstance().debugLog);
        // The switch is passed straight through to AppsFlyer's debug logging.
        sdk().setDebugMode(true);
        assertTrue(AppsFlyerLib.getInstance().debugLog);
        sdk().setDebugMode(false);
        assertFalse(AppsFlyerLib.getInstance().debugLog);
    }

    @Test
    public void featureSwitchesFromTheServer() {
        // "review" was set to false in the server's init config at start; "share" is expected to
        // be reported as supported.
        assertFalse(sdk().isFeatureSupported("review"));
        assertTrue(sdk().isFeatureSupported("share"));
    }

    // ------------------------------------------------------------------ helpers

    private static TDAnalytics.Event td(String name) {
        // The event list's lock is held while scanning. The lookup returns the first event with
        // that name, or null if there is none.
        synchronized (TDAnalytics.EVENTS) {
            for (TDAnalytics.Event e : TDAnalytics.EVENTS) {
                if (e.name.equals(name)) {
                    return e;
                }
            }
        }
        return null;
    }

    private static AppsFlyerLib.Event af(String name) {
        // Same lookup over AppsFlyer's recorded events, under that list's lock.
        List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().events;
        synchronized (events) {
            for (AppsFlyerLib.Event e : events) {
                if (e.name.equals(name)) {
                    return e;
                }
            }
        }
        return null;
    }

    private static Bundle fb(String name) {
        // Same lookup over Firebase's (name, bundle) pairs, returning the bundle.
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).loggedEvents;
        synchronized (events) {
            for (Pair<String, Bundle> e : events) {
                if (e.first.equals(name)) {
                    return e.second;
                }
            }
        }
        return null;
    }
}
