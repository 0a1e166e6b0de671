/*
 * Drives the game's share, invite, browser and store messages through a started GameHost and
 * checks two things: the intents started outside the app, kept in host.outside, and the callback
 * strings sent back to the game, kept in host.game. Each test takes host.game.size() as a mark
 * before posting, so host.since(mark) holds only what that post caused. Dialog contents are picked
 * out the same way, by taking FacebookDialogBase.SHOWN.size() first. Facebook token, profile and
 * friends are static state that forget() resets after every test, and installWhatsApp() runs
 * before any post that needs WhatsApp.
 */
package com.dranelio.ludoland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.data.SFFriend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Sharing, WhatsApp, Facebook friends and invites, browser and store, as the game asks for them. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    /**
     * A share payload left open with no closing brace. Tests append "}" to close it, or first add
     * fields: for example, SHARE + ",\"sharePlatform\":\"com.whatsapp\",\"topic\":\"\"}" gives the
     * per-platform form.
     */
    private static final String SHARE = "{\"title\":\"Ludo\",\"content\":\"Play with me\",\"url\":\"https://play.test/x\",\"ShareType\":\"text/plain\"";
    private GameHost host;

    @Before
    public void start() throws Exception {
        // Each test gets its own started host, with no launch intent.
        host = new GameHost(null).start(null);
    }

    @After
    public void forget() {
        // These are static and would otherwise carry a logged-in Facebook user and its friends
        // into the next test in the same JVM.
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        GraphRequest.FRIENDS.clear();
    }

    // ------------------------------------------------------------------ SDK share and invite

    @Test
    public void sfShareOpensTheShareSheetAndReportsItsEnd() throws Exception {
        installWhatsApp();
        // Only callbacks added after this count are compared below.
        int mark = host.game.size();
        host.post("SFShare", SHARE + "}");
        Intent chooser = lastOutside();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Title, content and url are joined with newlines, in that order.
        assertEquals("Ludo\nPlay with me\nhttps://play.test/x", send.getStringExtra(Intent.EXTRA_TEXT));
        // Nothing is sent to the game while the sheet is open; the answer waits for the chooser's
        // activity result.
        assertTrue(host.since(mark).isEmpty());
        // The chooser returns RESULT_CANCELED, yet the expected answer below is still status "1".
        shadowOf(host.main()).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // Runs the pending work so the result callback is in host.game before it is read.
        host.settle();
        assertEquals(List.of("SdkHelper.OnAndroidCallback(JavaBack.backSfShareResult(\"SfSdk\",\"1\",\"\");)"), host.since(mark));
    }

    @Test
    public void sfShareWithNoAppForItFails() {
        // With the messaging app removed, the test expects the share to fail at once: status "0"
        // with a JSON body of code -1, and no chooser.
        GameHost.uninstallApp("com.android.messaging");
        int mark = host.game.size();
        host.post("SFShare", SHARE + "}");
        assertEquals(List.of("SdkHelper.OnAndroidCallback(JavaBack.backSfShareResult(\"SfSdk\",\"0\",\"{\"code\":-1}\");)"),
                host.since(mark));
    }

    @Test
    public void sfSharePlatformSendsToThatAppOnly() {
        installWhatsApp();
        // sharePlatform names the package that the send intent is pinned to.
        host.post("SFSharePlatform", SHARE + ",\"sharePlatform\":\"com.whatsapp\",\"topic\":\"\"}");
        Intent send = lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
    }

    @Test
    public void sfSharePlatformToFacebookUsesItsShareDialog() {
        // The dialog shown by this post is the entry at this index.
        int shown = FacebookDialogBase.SHOWN.size();
        int mark = host.game.size();
        host.post("SFSharePlatform", SHARE + ",\"sharePlatform\":\"com.facebook.katana\",\"topic\":\"#ludo\"}");
        ShareLinkContent content = (ShareLinkContent) FacebookDialogBase.SHOWN.get(shown);
        // For Facebook the url becomes the link, title and content joined by a newline become the
        // quote, and topic becomes the hashtag.
        assertEquals(Uri.parse("https://play.test/x"), content.getContentUrl());
        assertEquals("Ludo\nPlay with me", content.getQuote());
        assertEquals("#ludo", content.getShareHashtag().getHashtag());
        // Success is answered as soon as the dialog is shown, with no activity result needed.
        assertEquals(List.of("SdkHelper.OnAndroidCallback(JavaBack.backSfSharePlatformResult(\"SfSdk\",\"1\",\"\");)"),
                host.since(mark));
    }

    @Test
    public void sfSharePlatformFailureAnswersUnderItsOwnName() {
        int mark = host.game.size();
        // a link share to Facebook needs a url
        host.post("SFSharePlatform", "{\"title\":\"Ludo\",\"content\":\"c\",\"url\":\"\",\"ShareType\":\"text/plain\","
                + "\"sharePlatform\":\"com.facebook.katana\",\"topic\":\"\"}");
        // The failure uses the backSfSharePlatformResult name with status "0", not the
        // backSfShareResult name seen for SFShare.
        assertEquals(List.of("SdkHelper.OnAndroidCallback(JavaBack.backSfSharePlatformResult(\"SfSdk\",\"0\",\"{\"code\":-1}\");)"),
                host.since(mark));
    }

    @Test
    public void inviteFacebookFriendsSendsAGameRequest() {
        host.post("guestLogin", "");
        int shown = FacebookDialogBase.SHOWN.size();
        int mark = host.game.size();
        host.post("inviteFacebookFriends", SHARE + "}");
        GameRequestContent request = (GameRequestContent) FacebookDialogBase.SHOWN.get(shown);
        // The payload's title becomes the game request title.
        assertEquals("Ludo", request.getTitle());
        // The invite answer carries only a status, with no third argument, unlike the share
        // answers.
        assertEquals(List.of("SdkHelper.OnAndroidCallback(JavaBack.backInviteFacebookResult(\"SfSdk\",\"1\");)"), host.since(mark));
    }

    @Test
    public void queryFacebookFriendsGivesTheGraphFriends() throws Exception {
        host.post("guestLogin", "");
        facebookUser();
        // The friend's picture is nested under picture.data, and that is where its url, width and
        // height are read from.
        GraphRequest.FRIENDS.add(new JSONObject("{\"id\":\"7\",\"name\":\"Bo\",\"picture\":{\"data\":{\"url\":\"https://p.test/7\",\"width\":50,\"height\":50}}}"));
        // A one-slot array lets the anonymous listener store its answer: the friend list on
        // success, or the Integer code on failure. A failure would make the cast below throw
        // ClassCastException.
        final Object[] answer = new Object[1];
        SFPlatform.getInstance().queryFacebookFriends(new SFRequestResultListener<List<SFFriend>>() {
            @Override
            public void onSuccess(List<SFFriend> friends) {
                answer[0] = friends;
            }

            @Override
            public void onFailed(int code, String message) {
                answer[0] = code;
            }
        });
        // Lets the graph request finish and call the listener before the answer is read.
        host.settle();
        SFFriend bo = ((List<SFFriend>) answer[0]).get(0);
        assertEquals("Bo", bo.getName());
        assertEquals("https://p.test/7", bo.getPicture());
        assertEquals(50, bo.getPictureSize().getWidth());
    }

    // ------------------------------------------------------------------ Facebook through FbUtils

    @Test
    public void getFBFriendListSendsMeAndFriends() throws Exception {
        facebookUser();
        // A friend with only an id and a name, no picture.
        GraphRequest.FRIENDS.add(new JSONObject().put("id", "7").put("name", "Bo"));
        int mark = host.game.size();
        host.post("getFBFriendList", "");
        List<String> got = host.since(mark);
        // Exactly two messages arrive: the logged-in user's own data first, then the friend list.
        assertEquals(got.toString(), 2, got.size());
        // startsWith is used because the user object goes on past the name. The inner quotes are
        // backslash-escaped because the JSON travels as a quoted string argument, after the
        // Facebook id and the token.
        assertTrue(got.get(0), got.get(0).startsWith("JavaBack.backGetMePic(\"fb42\",\"tok42\",\"{\\\"id\\\":\\\"42\\\",\\\"name\\\":\\\"Ann\\\""));
        // The friends come wrapped in a data array, as the graph returned them.
        assertEquals("JavaBack.backGetFBFriends(\"fb42\",\"tok42\",\"{\\\"data\\\":[{\\\"id\\\":\\\"7\\\",\\\"name\\\":\\\"Bo\\\"}]}\");", got.get(1));
    }

    @Test
    public void getFBFriendListWithoutFacebookSendsNothing() {
        // Without facebookUser() there is no token or profile, and the game gets no message at
        // all.
        int mark = host.game.size();
        host.post("getFBFriendList", "");
        assertTrue(host.since(mark).isEmpty());
    }

    @Test
    public void shareFBPlayGameUrlAndFbShareShowALinkShare() {
        int shown = FacebookDialogBase.SHOWN.size();
        // shareFBPlayGameUrl takes a bare url and fbShare takes JSON with a url field. Both show a
        // link share, recorded in call order at shown and shown + 1.
        host.post("shareFBPlayGameUrl", "https://play.test/a");
        host.post("fbShare", "{\"url\":\"https://play.test/b\"}");
        assertEquals(Uri.parse("https://play.test/a"), ((ShareLinkContent) FacebookDialogBase.SHOWN.get(shown)).getContentUrl());
        assertEquals(Uri.parse("https://play.test/b"), ((ShareLinkContent) FacebookDialogBase.SHOWN.get(shown + 1)).getContentUrl());
    }

    // ------------------------------------------------------------------ WhatsApp, share sheet, browser, store

    @Test
    public void whatShareWithoutWhatsAppAsksToInstallIt() {
        int mark = host.game.size();
        host.post("whatShare", "hello");
        // With no WhatsApp installed, only a toast key is sent to the game and no intent is
        // started.
        assertEquals(List.of("JavaBack.toast(\"Tips_InstallWhatsApp\");"), host.since(mark));
    }

    @Test
    public void whatShareSendsTheTextToWhatsApp() {
        installWhatsApp();
        int mark = host.game.size();
        host.post("whatShare", "hello");
        Intent send = lastOutside();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
        // A send handed to WhatsApp gives the game no answer.
        assertTrue(host.since(mark).isEmpty());
    }

    @Test
    public void whatsChatOpensTheChatInWhatsApp() {
        installWhatsApp();
        host.post("whatsChat", "https://wa.me/123");
        Intent view = lastOutside();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.whatsapp", view.getPackage());
        // The chat link is passed unchanged as the view intent's data.
        assertEquals(Uri.parse("https://wa.me/123"), view.getData());
    }

    @Test
    public void allAppShareOpensTheChooser() {
        host.post("allAppShare", "hello all");
        Intent chooser = lastOutside();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's title is the fixed "share to:", and the posted text goes inside the
        // wrapped send intent.
        assertEquals("share to:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("hello all", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void goBrowserOpensTheUrl() {
        host.post("goBrowser", "https://site.test/news");
        assertEquals(Uri.parse("https://site.test/news"), lastOutside().getData());
    }

    @Test
    public void goMarketOpensTheStoreAppOrElseTheUrl() {
        host.post("goMarket", "https://site.test/app");
        Intent store = lastOutside();
        assertEquals("com.android.vending", store.getPackage());
        // The store intent is built from the app's own package id, not from the posted url, and is
        // pinned to the store app.
        assertEquals(Uri.parse("market://details?id=com.dranelio.ludoland"), store.getData());
        // Once the store app is gone, goMarket falls back to opening the posted url.
        GameHost.uninstallApp("com.android.vending");
        host.post("goMarket", "https://site.test/app");
        assertEquals(Uri.parse("https://site.test/app"), lastOutside().getData());
    }

    @Test
    public void openBrowserOfTheSdkOpensTheUrl() {
        // Cleared so that the count check at the end sees only this test's intents.
        host.outside.clear();
        SFPlatform.getInstance().openBrowser("https://site.test/help");
        host.settle();
        assertEquals(Uri.parse("https://site.test/help"), lastOutside().getData());
        // An empty url starts nothing, so the count stays at the one intent from the first call.
        SFPlatform.getInstance().openBrowser("");
        host.settle();
        assertEquals(1, host.outside.size());
    }

    @Test
    public void launchGameCustomReviewOpensTheStoreOnlyForAHighScore() {
        host.outside.clear();
        final Boolean[] answer = new Boolean[2];
        // A score of 3 opens nothing outside the app; the test checks only 3 and 5, not where the
        // cut lies.
        SFPlatform.getInstance().launchGameCustomReview(3f, "ok", r -> answer[0] = (Boolean) r);
        host.settle();
        assertTrue(host.outside.isEmpty());
        SFPlatform.getInstance().launchGameCustomReview(5f, "great", r -> answer[1] = (Boolean) r);
        host.settle();
        assertEquals(Uri.parse("market://details?id=com.dranelio.ludoland"), lastOutside().getData());
        // Both calls answer true, so the answer does not show whether the store was opened.
        assertEquals(Arrays.asList(true, true), Arrays.asList(answer));
    }

    // ------------------------------------------------------------------ helpers

    private Intent lastOutside() {
        // Fails with a message rather than an index error when nothing was started.
        assertTrue("nothing started outside the app", !host.outside.isEmpty());
        return host.outside.get(host.outside.size() - 1);
    }

    /** A Facebook user 42 "Ann" is logged in on the device. */
    private static void facebookUser() {
        // 3600_000 ms puts the expiry one hour ahead, so the token is not expired during the test.
        // The same date is used for both expiry arguments.
        Date later = new Date(System.currentTimeMillis() + 3600_000L);
        // The token's user id "42" matches the profile id, and user_friends is among the
        // permissions so friend queries can run.
        AccessToken.setCurrentAccessToken(new AccessToken("tok42", "app", "42", Arrays.asList("public_profile", "user_friends"), later, later));
        Profile.setCurrentProfile(new Profile("42", "Ann", null));
    }

    /** A WhatsApp that takes plain text and opens its chat links is installed. */
    private static void installWhatsApp() {
        // One filter takes plain-text sends (used by whatShare and the platform share) and one
        // takes https view links (used by whatsChat).
        GameHost.installApp("com.whatsapp", GameHost.filter(Intent.ACTION_SEND, "text/plain"),
                GameHost.filter(Intent.ACTION_VIEW, null, "https"));
    }
}
