package com.dranelio.ludoland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFRequestListener;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.internal.firebase.SFFirebaseMessagingService;
import com.sf.server.SdkServer;

import cn.thinkingdata.analytics.TDAnalytics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Analytics, push messages, deep links and the player's role, as the game meets them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsPushTest {
    private static final String CB = "SdkHelper.OnAndroidCallback(JavaBack.";
    private GameHost host;

    @Before
    public void start() throws Exception {
        host = new GameHost(null).start(null);
    }

    // ------------------------------------------------------------------ events

    @Test
    public void logEventReachesEveryTrackerWithTheCommonFields() throws Exception {
        host.post("SfSdkLogEvent", "{\"LogEvtName\":\"level_done\",\"level\":3}");
        // the game's own events keep their name (SFPlatformImpl.trackEvent gives no prefix)
        TDAnalytics.Event td = tdEvent("level_done");
        assertNotNull(TDAnalytics.EVENTS.toString(), td);
        assertEquals(3, td.properties.getInt("level"));
        assertEquals(SFPlatform.getInstance().getDeviceID(), td.properties.getString("device_id"));
        assertEquals(host.get("getGoogleADID", ""), td.properties.getString("advertising_id"));
        assertTrue(td.properties.has("event_time"));
        assertTrue(td.properties.has("app_version"));
        AppsFlyerLib.Event af = afEvent("level_done");
        assertNotNull(af);
        assertEquals(3, af.values.get("level"));
        assertTrue(af.values.containsKey("sdk_version"));
        Bundle fb = fbEvent("level_done");
        assertNotNull(fb);
        assertEquals(3, ((Number) fb.get("level")).intValue());
        assertTrue(fb.containsKey("app_version"));
    }

    @Test
    public void logEventWithABadNameIsDropped() {
        host.post("SfSdkLogEvent", "{\"LogEvtName\":\"2-bad\",\"level\":3}");
        host.post("SfSdkLogEvent", "{\"LogEvtName\":\"good_name\",\"bad key\":3}");
        assertNull(tdEvent("2-bad"));
        assertNull(afEvent("2-bad"));
        assertNull(fbEvent("2-bad"));
        assertNull(tdEvent("good_name"));
        assertNull(afEvent("good_name"));
    }

    @Test
    public void logAFWithData() {
        host.post("logAF", "{\"title\":\"af_level\",\"data\":\"{\\\"af_score\\\":12,\\\"who\\\":\\\"me\\\"}\"}");
        AppsFlyerLib.Event af = afEvent("af_level");
        assertNotNull(af);
        assertEquals(12, af.values.get("af_score"));
        assertEquals("me", af.values.get("who"));
    }

    @Test
    public void logAFWithBlankData() {
        host.post("logAF", "{\"title\":\"af_open\",\"data\":\"  \"}");
        AppsFlyerLib.Event af = afEvent("af_open");
        assertNotNull(af);
        assertNull(af.values);
    }

    @Test
    public void adRevenueGoesToFirebaseAsAdImpression() {
        host.post("onAdRevenuePaid",
                "{\"Revenue\":0.025,\"NetworkName\":\"NetA\",\"DisplayName\":\"INTER\",\"AdUnitId\":\"unit7\"}");
        Bundle b = fbEvent("ad_impression");
        assertNotNull(b);
        assertEquals(0.025, b.getDouble("value"), 1e-9);
        assertEquals("NetA", b.getString("ad_source"));
        assertEquals("INTER", b.getString("ad_format"));
        assertEquals("unit7", b.getString("ad_unit_name"));
        assertEquals("USD", b.getString("currency"));
    }

    @Test
    public void exceptionReportReachesCrashlytics() {
        host.post("ReportException2Firebase", "{\"where\":\"battle\"}");
        List<Throwable> recorded = FirebaseCrashlytics.getInstance().recordedExceptions;
        assertEquals("{\"where\":\"battle\"}", recorded.get(recorded.size() - 1).getMessage());
    }

    // ------------------------------------------------------------------ role

    @Test
    public void submitGameDataSendsTheRoleToTheServer() throws Exception {
        String uid = login();
        int before = SdkServer.current().getRoles(uid).size();
        host.post("submitGameData", role("r77", 2));
        List<Map<String, String>> roles = SdkServer.current().getRoles(uid);
        assertEquals(before + 1, roles.size());
        Map<String, String> sent = roles.get(before);
        assertEquals("r77", sent.get("roleID"));
        assertEquals("s1", sent.get("serverID"));
        assertEquals("2", sent.get("type"));
        assertEquals(uid, FirebaseCrashlytics.getInstance().userId);
        // the role event goes to the trackers with the SDK's event prefix
        TDAnalytics.Event td = tdEvent("sf_enter_game");
        assertNotNull(TDAnalytics.EVENTS.toString(), td);
        assertEquals("r77", td.properties.getString("role_id"));
    }

    @Test
    public void roleWithoutRoleIdIsRefused() throws Exception {
        String uid = login();
        int before = SdkServer.current().getRoles(uid).size();
        host.post("submitGameData", role("", 2));
        assertEquals(before, SdkServer.current().getRoles(uid).size());
        SFRoleData data = new SFRoleData();
        data.setType(2);
        data.setServerID("s1");
        List<String> answer = new ArrayList<>();
        SFPlatform.getInstance().submit(host.main(), data, new SFRequestListener() {
            @Override
            public void onSuccess() {
                answer.add("ok");
            }

            @Override
            public void onFailed(int code, String message) {
                answer.add(code + " " + message);
            }
        });
        host.settle();
        assertEquals("[-1 " + host.main().getString(com.dranelio.ludoland.R.string.sf_error_params_invalid) + "]",
                answer.toString());
        assertEquals(before, SdkServer.current().getRoles(uid).size());
    }

    // ------------------------------------------------------------------ push

    @Test
    public void pushTokenReachesTheGame() throws Exception {
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(RuntimeException.class), host.main().getFireBaseToken());
        service().onNewToken("token-2");
        host.settle();
        assertEquals("token-2", host.main().getFireBaseToken());
    }

    @Test
    public void notificationMessageIsShown() {
        int mark = host.game.size();
        int shown = notifications().size();
        service().onMessageReceived(push("Bonus", "Spin again", null));
        service().onMessageReceived(push("Gift", "Open it", null));
        host.settle();
        assertEquals(shown + 2, notifications().size());
        assertEquals("Open it", shown("Gift").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(shown("Bonus"));
        assertTrue(host.since(mark).isEmpty());
        // a message with the tag of a shown one replaces it
        service().onMessageReceived(push("Match", "1", "match"));
        service().onMessageReceived(push("Match", "2", "match"));
        host.settle();
        assertEquals(shown + 3, notifications().size());
        assertEquals("2", shown("Match").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void dataMessageReachesTheGame() throws Exception {
        Bundle b = new Bundle();
        b.putString("google.message_id", "m2");
        b.putString("from", "sender9");
        b.putString("gift", "7");
        int mark = host.game.size();
        service().onMessageReceived(new RemoteMessage(b));
        host.settle();
        List<String> got = host.since(mark);
        assertEquals(got.toString(), 1, got.size());
        String prefix = CB + "backFirebaseMsg(\"SfSdk\",\"1\",\"";
        assertTrue(got.get(0), got.get(0).startsWith(prefix));
        JSONObject msg = new JSONObject(got.get(0).substring(prefix.length(), got.get(0).length() - 4));
        assertEquals("msgRecv", msg.getString("cmd"));
        assertEquals("m2", msg.getString("messageId"));
        assertEquals("sender9", msg.getString("from"));
        assertEquals("gift|7|", msg.getString("data"));
    }

    @Test
    public void showNotificationBodyPostsANotification() {
        host.post("ShowNotificationBody", "{\"body\":\"Your turn\"}");
        Notification n = shown("ludoland");
        assertEquals("ludoland", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your turn", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(host.main().getString(R.string.default_notification_channel_id), n.getChannelId());
    }

    // ------------------------------------------------------------------ deep links

    @Test
    public void linksThatTheManifestTakesReachTheGameAndAreKeptUntilCleared() throws Exception {
        GameHost second = new GameHost(null).start(GameHost.linkIntent("ludoland://open?type=room&value=42"));
        String json = "{\"type\":\"room\",\"value\":\"42\"}";
        assertTrue(second.game.toString(), second.game.contains(CB + "backSfDeeplinkRet(\"SfSdk\",\"1\",\"" + json + "\");)"));
        assertEquals(json, second.main().getDeepLinkValueStr());
        second.post("ClearDeepLinkValueStr", "");
        assertEquals("", second.main().getDeepLinkValueStr());
        // while the game runs: the app's own link reaches MainActivity, a web link goes to the browser
        int mark = second.game.size();
        second.link("ludoland://open?type=invite&value=7");
        assertEquals("[" + CB + "backSfDeeplinkRet(\"SfSdk\",\"1\",\"{\"type\":\"invite\",\"value\":\"7\"}\");)]",
                second.since(mark).toString());
        second.link("https://site.test/room");
        assertEquals("com.android.browser", second.outside.get(second.outside.size() - 1).getComponent().getPackageName());
        assertEquals(mark + 1, second.game.size());
    }

    @Test
    public void appLinkInANewIntentReachesTheGame() {
        Bundle appLink = new Bundle();
        appLink.putString("target_url", "https://ludoland.example/join?type=invite");
        int mark = host.game.size();
        host.main().onNewIntent(new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", appLink));
        host.settle();
        assertEquals("[" + CB + "backSfDeeplinkRet(\"SfSdk\",\"1\",\"{\"type\":\"invite\"}\");)]",
                host.since(mark).toString());
        assertEquals("{\"type\":\"invite\"}", host.main().getDeepLinkValueStr());
    }

    // ------------------------------------------------------------------ helpers

    private String login() throws Exception {
        host.post("sdkLogout", "");
        int mark = host.game.size();
        host.post("guestLogin", "");
        String prefix = CB + "backLoginRet(\"SfSdk\",\"1\",\"";
        for (String s : host.since(mark)) {
            if (s.startsWith(prefix)) {
                return new JSONObject(s.substring(prefix.length(), s.length() - 4)).getString("uid");
            }
        }
        throw new AssertionError("no login: " + host.since(mark));
    }

    private static String role(String roleId, int type) {
        return "{\"ServerID\":\"s1\",\"ServerName\":\"One\",\"RoleID\":\"" + roleId + "\",\"RoleName\":\"Ann\","
                + "\"RoleLevel\":\"5\",\"VipLevel\":\"1\",\"CreateTime\":1700000000,\"LastLevelUpTime\":1700000100,"
                + "\"Type\":" + type + "}";
    }

    private static SFFirebaseMessagingService service() {
        return Robolectric.buildService(SFFirebaseMessagingService.class).create().get();
    }

    private static RemoteMessage push(String title, String body, String tag) {
        Bundle b = new Bundle();
        b.putString("google.message_id", title + body);
        b.putString("gcm.n.title", title);
        b.putString("gcm.n.body", body);
        if (tag != null) {
            b.putString("gcm.n.tag", tag);
        }
        return new RemoteMessage(b);
    }

    private Notification shown(String title) {
        for (Notification n : notifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        throw new AssertionError("no notification " + title);
    }

    private List<Notification> notifications() {
        return shadowOf(host.main().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    static TDAnalytics.Event tdEvent(String name) {
        synchronized (TDAnalytics.EVENTS) {
            for (int i = TDAnalytics.EVENTS.size() - 1; i >= 0; i--) {
                if (TDAnalytics.EVENTS.get(i).name.equals(name)) {
                    return TDAnalytics.EVENTS.get(i);
                }
            }
        }
        return null;
    }

    static AppsFlyerLib.Event afEvent(String name) {
        List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().events;
        synchronized (events) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (events.get(i).name.equals(name)) {
                    return events.get(i);
                }
            }
        }
        return null;
    }

    static Bundle fbEvent(String name) {
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).loggedEvents;
        synchronized (events) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (events.get(i).first.equals(name)) {
                    return events.get(i).second;
                }
            }
        }
        return null;
    }
}
