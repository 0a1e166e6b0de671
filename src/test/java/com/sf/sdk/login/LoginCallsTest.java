/*
 * Each test drives one SDK call through SFPlatform.getInstance() with the host's main activity,
 * lets the host settle, and then checks what the host reports: the top activity, the screen text,
 * a view looked up by its id name, or the lines sent to the game. Before each test a new GameHost
 * is started and the SDK is logged out, so every test begins without a user. Login results are
 * read from the game's side. A count of host.game taken before an action marks where to start, and
 * loggedIn parses the single success callback sent since that mark.
 */
package com.sf.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.dranelio.ludoland.GameHost;
import com.dranelio.ludoland.MainActivity;
import com.facebook.AccessToken;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.data.SFProfile;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.sdk.ui.activity.UserCenterPage;
import com.sf.sdk.ui.activity.WebViewPage;
import com.sf.server.SdkServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The SDK's login-area calls that the game does not send: user centre, profile, web page, refresh. */
@RunWith(RobolectricTestRunner.class)
public class LoginCallsTest {
    private GameHost host;

    @Before
    public void start() throws Exception {
        host = new GameHost(null).start(null);
        // Logging out here is what makes the first profile query below fail with -1.
        host.post("sdkLogout", "");
    }

    @Test
    public void userCenterClosesAfterAGuestSwitchLogin() throws Exception {
        SFPlatform.getInstance().userCenter(host.main());
        host.settle();
        assertTrue(host.screen(), host.top() instanceof UserCenterPage);
        assertTrue(host.screen(), host.screen().contains("sf_user_customer_service"));
        ((ViewGroup) host.view("sf_user_page_indicator")).getChildAt(1).performClick();
        host.settle();
        // Taken before the switch, so loggedIn sees only the guest login that follows it.
        int mark = host.game.size();
        host.click("sf_user_switch_account");
        host.click("sf_login_guest");
        // The switch must end in exactly one success callback, with account type 1.
        assertEquals(1, loggedIn(mark).getInt("accountType"));
        // A guest is offered the link on the visitor screen; under it the user centre has closed.
        assertTrue(host.screen(), host.screen().contains("sf_visitor_message"));
        host.click("sf_close");
        // With the visitor screen closed, the main activity must be on top, so no user centre page
        // is left above it.
        assertTrue(host.screen(), host.top() instanceof MainActivity);
    }

    @Test
    public void queryProfileAnswersFromTheLogin() {
        // Collects what the listener got: an SFProfile on success, or a code:message string on
        // failure, so a failure prints readably in the assertion.
        List<Object> answers = new ArrayList<>();
        SFRequestResultListener<SFProfile> listener = new SFRequestResultListener<SFProfile>() {
            @Override
            public void onSuccess(SFProfile profile) {
                answers.add(profile);
            }

            @Override
            public void onFailed(int code, String message) {
                answers.add(code + ":" + message);
            }
        };
        SFPlatform.getInstance().queryProfile(host.main(), listener);
        host.settle();
        // The SDK is still logged out from start(), so the query fails with -1.
        assertEquals("[-1:Please log in first.]", answers.toString());
        answers.clear();
        host.post("fbLogin", "1");
        SFPlatform.getInstance().queryProfile(host.main(), listener);
        host.settle();
        // If the second query failed, this cast of the string answer throws and fails the test.
        SFProfile profile = (SFProfile) answers.get(0);
        assertEquals(4, profile.getAccountType());
        // The profile's account id must equal the user id of the current Facebook access token.
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), profile.getAccountId());
    }

    @Test
    public void openWebUrlShowsTheWebPage() {
        String url = SdkServer.current().getBaseUrl() + "/agreement";
        SFPlatform.getInstance().openWebUrl(host.main(), "Terms", url);
        host.settle();
        assertTrue(host.top() instanceof WebViewPage);
        // The title passed in is shown in the view named sf_web_title.
        assertTrue(host.screen(), host.screen().contains("[sf_web_title] Terms"));
        // The web view must have loaded exactly the URL that was passed.
        assertEquals(url, shadowOf((WebView) host.view("sf_web_view")).getLastLoadedUrl());
        host.click("sf_web_close");
        // Closing the page returns to the main activity.
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void storedSessionIsRefreshedAndAGuestStartsAgainWhenTheServerForgotIt() throws Exception {
        int mark = host.game.size();
        // A first guest login stores the session that the next login call refreshes.
        host.post("guestLogin", "");
        JSONObject first = loggedIn(mark);
        String uid = first.getString("uid");

        // The stored session is refreshed: the game gets the stored user, the SDK the new token.
        mark = host.game.size();
        SFPlatform.getInstance().login(host.main());
        host.settle();
        // The game is sent the stored token, while the SDK's current user keeps the same uid with
        // a new token that the server accepts.
        assertEquals(first.getString("token"), loggedIn(mark).getString("token"));
        SFUser current = SFPlatformImpl.getInstance2().getCurrentUser();
        assertEquals(uid, current.getUid());
        assertNotEquals(first.getString("token"), current.getToken());
        assertTrue(SdkServer.current().checkToken(uid, current.getToken()));

        // A server that no longer knows the token: a guest logs in afresh.
        SdkServer.start(SdkServer.current().getPort());
        mark = host.game.size();
        SFPlatform.getInstance().login(host.main());
        host.settle();
        List<String> sent = host.since(mark);
        // Only the last line sent is checked. It must be a success login callback carrying the
        // SDK's new current token, which the new server accepts.
        String last = sent.get(sent.size() - 1);
        assertTrue(sent.toString(), last.contains("backLoginRet(\"SfSdk\",\"1\""));
        current = SFPlatformImpl.getInstance2().getCurrentUser();
        assertTrue(last, last.contains(current.getToken()));
        assertTrue(SdkServer.current().checkToken(current.getUid(), current.getToken()));
    }

    private JSONObject loggedIn(int mark) throws Exception {
        // Start of every success login callback; the JSON payload follows it.
        String prefix = "SdkHelper.OnAndroidCallback(JavaBack.backLoginRet(\"SfSdk\",\"1\",\"";
        String found = null;
        for (String s : host.since(mark)) {
            if (s.startsWith(prefix)) {
                // Fails as soon as a second success callback is found after the mark.
                assertFalse("two logins: " + host.since(mark), found != null);
                found = s;
            }
        }
        assertNotNull("no login: " + host.since(mark), found);
        // Cuts off the prefix and the four closing characters. For example, the prefix, then
        // {"uid":"7"}, then ");) gives {"uid":"7"}.
        return new JSONObject(found.substring(prefix.length(), found.length() - "\");)".length()));
    }
}
