/*
 * Drives the SDK's login, account linking, e-mail forms, account deletion and community pages
 * through GameHost, acting as the game. Messages go in with post, screens are read with screen and
 * top and worked with click and type, and what reaches the game is read from host.game after a
 * saved mark. Each test starts from a fresh host and a logout. Each guest device and e-mail made
 * here is unique through a shared serial and nanoTime, so tests do not collide on the server's
 * accounts.
 */
package com.dranelio.ludoland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import com.facebook.login.LoginManager;
import com.sf.server.SdkServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Login, accounts and the SDK's screens, as the game asks for them. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Static, so it is shared by every test instance and guest device ids and e-mails never repeat
     * within a run.
     */
    private static int serial;
    private GameHost host;

    @Before
    public void start() throws Exception {
        host = new GameHost(null).start(null);
        // Logging out first means each test starts with no user, whatever an earlier test left on
        // the device.
        host.post("sdkLogout", "");
    }

    // ------------------------------------------------------------------ login

    @Test
    public void guestLoginGivesTheGameTheServersUser() throws Exception {
        int mark = host.game.size();
        host.post("guestLogin", "");
        JSONObject user = loggedIn(mark);
        // Guest login gives accountType 1, and the returned token must be one the server issued
        // for that uid.
        assertEquals(1, user.getInt("accountType"));
        assertTrue(SdkServer.current().checkToken(user.getString("uid"), user.getString("token")));
    }

    @Test
    public void fbLoginAsGuestAsksAGuestFirst() throws Exception {
        JSONObject guest = newGuest();
        int mark = host.game.size();
        // Guest kind "2" shows a confirmation first and sends nothing to the game until it is
        // confirmed. The confirmed login comes back with the uid of the guest newGuest made on
        // this device.
        host.post("fbLogin", "2");
        assertTrue(host.screen(), host.screen().contains("sf_dialog_confirm"));
        assertTrue(host.since(mark).isEmpty());
        host.click("sf_dialog_confirm");
        assertEquals(guest.getString("uid"), loggedIn(mark).getString("uid"));
    }

    @Test
    public void fbLoginWithAnUnknownKindFails() {
        int mark = host.game.size();
        // An unknown kind answers backLoginRet with status -1.
        host.post("fbLogin", "7");
        assertTrue(host.since(mark).toString(), host.since(mark).toString().contains("backLoginRet(\"SfSdk\",\"-1\""));
    }

    @Test
    public void fbLoginWithFacebookAfterACancel() throws Exception {
        // nextCancel makes the next Facebook login cancel, so the first try must report the cancel
        // message and the second must log in a Facebook user, accountType 4.
        LoginManager.nextCancel = true;
        int mark = host.game.size();
        host.post("fbLogin", "1");
        assertEquals("[SdkHelper.OnAndroidCallback(JavaBack.backLoginRet(\"SfSdk\",\"-1\",\""
                + string("sf_error_login_canceled") + "\");)]", host.since(mark).toString());
        mark = host.game.size();
        host.post("fbLogin", "1");
        JSONObject user = loggedIn(mark);
        assertEquals(4, user.getInt("accountType"));
        assertTrue(SdkServer.current().checkToken(user.getString("uid"), user.getString("token")));
        // the SDK's login result is its own: the game's Facebook login (FbUtils) hears nothing
        assertFalse(host.since(mark).toString(), host.since(mark).toString().contains("backSdkLogin"));
    }

    @Test
    public void googleLinkThenFbLoginWithGoogle() throws Exception {
        JSONObject guest = newGuest();
        int mark = host.game.size();
        // Kind "0" opens the link screen for the current guest. After a Google link the screen
        // shows sf_link_done and no longer offers Google.
        host.post("linkAccount", "0");
        host.click("sf_link_google");
        assertTrue(host.since(mark).toString(), host.since(mark).toString().contains("backLinkRet(\"SfSdk\",\"1\""));
        assertTrue(host.screen(), host.screen().contains("sf_link_done"));
        assertFalse(host.screen(), host.screen().contains("sf_link_google"));
        host.click("sf_close");
        host.post("sdkLogout", "");
        mark = host.game.size();
        // fbLogin kind "0" then logs in with the linked Google account and must return the
        // original guest's uid.
        host.post("fbLogin", "0");
        assertEquals(guest.getString("uid"), loggedIn(mark).getString("uid"));

        // Another guest cannot take the same Google account.
        newGuest();
        mark = host.game.size();
        host.post("linkAccount", "0");
        host.click("sf_link_google");
        // The server refuses the bind, and the game gets status 0 with the server's message.
        assertEquals("[SdkHelper.OnAndroidCallback(JavaBack.backLinkRet(\"SfSdk\",\"0\",\"account already bound\");)]",
                host.since(mark).toString());
    }

    // ------------------------------------------------------------------ the login screen

    @Test
    public void registerByEmailThenLogIn() throws Exception {
        String email = newEmail();
        int mark = host.game.size();
        // register returns the login that sign-up sends: an e-mail account, accountType 2, with
        // the address as loginName, after which the SDK screens are closed.
        JSONObject user = register(email, "secret1");
        assertEquals(2, user.getInt("accountType"));
        assertEquals(email, user.getString("loginName"));
        assertTrue(host.top() instanceof MainActivity);
        host.post("sdkLogout", "");
        mark = host.game.size();
        // Logging in again through the e-mail form must give the same uid as the sign-up.
        openEmailForm();
        host.type("sf_email", email);
        host.type("sf_password", "secret1");
        host.click("sf_login_submit");
        assertEquals(user.getString("uid"), loggedIn(mark).getString("uid"));
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        String email = newEmail();
        JSONObject user = register(email, "old-pass");
        host.post("sdkLogout", "");
        openEmailForm();
        host.click("sf_forget_password");
        host.type("sf_email", email);
        // The code is read from the server's last mail to that address, so it only exists after
        // sf_send_code.
        host.click("sf_send_code");
        host.type("sf_password", "new-pass");
        host.type("sf_code", SdkServer.lastEmailCode(email));
        host.click("sf_submit");
        // A toast confirms the reset, and the form is then used as a login, where the new password
        // must log the same user in.
        assertEquals(string("sf_reset_password_success"), ShadowToast.getTextOfLatestToast());
        int mark = host.game.size();
        host.type("sf_email", email);
        host.type("sf_password", "new-pass");
        host.click("sf_login_submit");
        assertEquals(user.getString("uid"), loggedIn(mark).getString("uid"));
    }

    @Test
    public void platformButtonOnTheLoginScreen() throws Exception {
        int mark = host.game.size();
        host.post("switchAccount", "");
        // sf_login_facebook logs in a Facebook user, accountType 4, and closes the SDK screens.
        host.click("sf_login_facebook");
        assertEquals(4, loggedIn(mark).getInt("accountType"));
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void guestSwitchingSeesTheGuestScreenFirst() throws Exception {
        newGuest();
        host.post("switchAccount", "");
        // While a guest is logged in, switchAccount opens a visitor screen first. Its switch
        // button leads to the login screen that offers the guest button.
        assertTrue(host.screen(), host.screen().contains("sf_visitor_message"));
        host.click("sf_visitor_switch");
        assertTrue(host.screen(), host.screen().contains("sf_login_guest"));
    }

    @Test
    public void wrongPasswordAndEmptyFieldShowTheirErrors() throws Exception {
        String email = newEmail();
        register(email, "right-pass");
        host.post("sdkLogout", "");
        openEmailForm();
        int mark = host.game.size();
        host.type("sf_email", email);
        host.type("sf_password", "wrong-pass");
        host.click("sf_login_submit");
        // The server's error text is shown as it comes, and an empty password is caught with a
        // resource string. Neither attempt reaches the game as a login, and the form stays open.
        assertEquals("wrong email or password", ShadowToast.getTextOfLatestToast());
        host.type("sf_password", "");
        host.click("sf_login_submit");
        assertEquals(string("sf_password_empty"), ShadowToast.getTextOfLatestToast());
        assertFalse(host.since(mark).toString().contains("backLoginRet(\"SfSdk\",\"1\""));
        assertTrue(host.screen(), host.screen().contains("sf_login_submit"));
    }

    @Test
    public void registerWithAWrongCodeIsRefused() {
        openEmailForm();
        host.click("sf_register");
        int mark = host.game.size();
        String email = newEmail();
        host.type("sf_email", email);
        host.click("sf_send_code");
        host.type("sf_password", "secret1");
        // Putting an x in front of the real code makes sure it differs.
        host.type("sf_code", "x" + SdkServer.lastEmailCode(email));
        host.click("sf_submit");
        assertEquals("wrong email code", ShadowToast.getTextOfLatestToast());
        assertFalse(host.since(mark).toString().contains("backLoginRet(\"SfSdk\",\"1\""));
        // The screen stays on the register form, which still offers the way back to login.
        assertTrue(host.screen(), host.screen().contains("sf_to_login"));
    }

    // ------------------------------------------------------------------ link, detail, logout

    @Test
    public void linkGuestToEmailThenLinkDetail() throws Exception {
        newGuest();
        String email = newEmail();
        int mark = host.game.size();
        host.post("linkAccount", "0");
        host.click("sf_link_email");
        // fillForm sends a code to the address and submits it, here binding the e-mail to the
        // guest.
        fillForm(email, "link-pass");
        assertTrue(host.since(mark).toString(), host.since(mark).toString().contains("backLinkRet(\"SfSdk\",\"1\""));
        assertTrue(host.screen(), host.screen().contains("sf_link_done"));
        assertFalse(host.screen(), host.screen().contains("sf_link_email"));
        mark = host.game.size();
        // getLinkDetail sends one backSdkAccountType script per bound kind, so both guest (1) and
        // e-mail (2) must be among them.
        host.post("getLinkDetail", "");
        List<String> types = host.since(mark);
        assertTrue(types.toString(), types.contains(accountType(1)));
        assertTrue(types.toString(), types.contains(accountType(2)));
    }

    @Test
    public void linkToAnEmailInUseFails() throws Exception {
        String email = newEmail();
        register(email, "pass-1");
        newGuest();
        int mark = host.game.size();
        host.post("linkAccount", "0");
        host.click("sf_link_email");
        // The address belongs to another registered account, so the link fails with status 0 and
        // the same message appears as a toast.
        fillForm(email, "pass-2");
        assertEquals("[SdkHelper.OnAndroidCallback(JavaBack.backLinkRet(\"SfSdk\",\"0\",\"email already used\");)]",
                host.since(mark).toString());
        assertEquals("email already used", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sdkLogoutTellsTheGameOnce() throws Exception {
        newGuest();
        int mark = host.game.size();
        host.post("sdkLogout", "");
        // The second logout, with nobody logged in, must add nothing.
        host.post("sdkLogout", "");
        assertEquals("[SdkHelper.OnAndroidCallback(JavaBack.onSdkLogoutFinshed(\"SfSdk\",\"1\",\"\");)]",
                host.since(mark).toString());
    }

    // ------------------------------------------------------------------ account deletion

    @Test
    public void deleteAccountThroughItsScreens() throws Exception {
        // a guest has no bound e-mail: the code goes to the address typed in the form
        JSONObject guest = newGuest();
        String email = newEmail();
        int mark = host.game.size();
        host.post("DeleteAccount", "");
        // The first confirm leads to the cancellation notice, and sf_cancel_confirm then opens the
        // e-mail code form.
        host.click("sf_dialog_confirm");
        assertTrue(host.screen(), host.screen().contains("sf_cancel_content"));
        host.click("sf_cancel_confirm");
        host.type("sf_email", email);
        host.click("sf_send_code");
        host.type("sf_code", SdkServer.lastEmailCode(email));
        host.click("sf_submit");
        // The server records a cancellation for the guest's uid once the right code is submitted,
        // before the last confirmation is clicked.
        assertNotNull(SdkServer.current().getCancellation(guest.getString("uid")));
        host.click("sf_dialog_confirm");
        assertTrue(host.since(mark).contains(
                "SdkHelper.OnAndroidCallback(JavaBack.onSdkDeletedAccount(\"SfSdk\",\"1\",\"\");)"));
        assertTrue(host.top() instanceof MainActivity);

        // The same account again: the server has its deletion under review.
        host.post("fbLogin", "2");
        host.post("DeleteAccount", "");
        host.click("sf_dialog_confirm");
        assertTrue(host.screen(), host.screen().contains(string("sf_cancel_account_wait_review")));
        // back closes the review notice, so the next steps start from the game.
        host.back();

        // an account with a bound e-mail: a code sent to another address is refused
        host.post("sdkLogout", "");
        JSONObject user = register(newEmail(), "secret1");
        host.post("DeleteAccount", "");
        host.click("sf_dialog_confirm");
        host.click("sf_cancel_confirm");
        String stranger = newEmail();
        host.type("sf_email", stranger);
        host.click("sf_send_code");
        host.type("sf_code", SdkServer.lastEmailCode(stranger));
        host.click("sf_submit");
        // No cancellation is stored for the registered user, and the server's error is shown.
        assertNull(SdkServer.current().getCancellation(user.getString("uid")));
        assertEquals("wrong email code", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginLinksOpenTheirOwnPages() {
        host.post("switchAccount", "");
        host.click("sf_login_terms");
        // Terms and privacy open in-app pages under the server's base URL, and back returns to the
        // login screen between them.
        assertTrue(host.screen(), host.screen().contains("web page " + SdkServer.current().getBaseUrl() + "/agreement"));
        host.back();
        host.click("sf_login_privacy");
        assertTrue(host.screen(), host.screen().contains("web page " + SdkServer.current().getBaseUrl() + "/privacy"));
    }

    // ------------------------------------------------------------------ contact and community

    @Test
    public void openServiceOpensSupportForTheUser() throws Exception {
        JSONObject guest = newGuest();
        host.post("openService", "");
        host.click("sf_contact_service");
        // host.outside holds the intents sent out of the app. The newest one is the support page,
        // whose URL carries the user's uid.
        String url = host.outside.get(host.outside.size() - 1).getDataString();
        assertTrue(url, url.startsWith(SdkServer.current().getBaseUrl() + "/customer"));
        assertTrue(url, url.contains(guest.getString("uid")));
    }

    @Test
    public void communityPageOpensALink() {
        host.post("gameingCommunity", "");
        host.click("sf_community_discord");
        // Each community button opens its own path under the base URL.
        assertEquals(SdkServer.current().getBaseUrl() + "/community/discord",
                host.outside.get(host.outside.size() - 1).getDataString());
        host.click("sf_close");
        // sfsdkShareToGroup opens the same community screen.
        host.post("sfsdkShareToGroup", "");
        assertTrue(host.screen(), host.screen().contains("sf_community_line"));
    }

    @Test
    public void openCommunityOpensTheLinkWithNoScreen() {
        host.post("openCommunity", "line");
        // With a platform named, the link opens at once as an ACTION_VIEW intent, and no SDK
        // screen covers MainActivity.
        Intent opened = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(SdkServer.current().getBaseUrl() + "/community/line", opened.getDataString());
        assertTrue(host.top() instanceof MainActivity);
    }

    // ------------------------------------------------------------------ helpers

    /** A guest of its own (a device of its own), logged in through the guest channel. */
    private JSONObject newGuest() throws Exception {
        // A never-repeated ANDROID_ID, built from the counter and nanoTime, is set before logging
        // out and logging in with guest kind "2".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-" + (++serial) + "-" + System.nanoTime());
        host.post("sdkLogout", "");
        int mark = host.game.size();
        host.post("fbLogin", "2");
        return loggedIn(mark);
    }

    private static String newEmail() {
        // The serial and nanoTime keep each address unused on the server, even across runs that
        // share the server.
        return "player" + (++serial) + "." + System.nanoTime() + "@mail.test";
    }

    private JSONObject register(String email, String password) throws Exception {
        // Opens the register form from the e-mail login, fills it and returns the login that
        // sign-up sends to the game.
        openEmailForm();
        host.click("sf_register");
        int mark = host.game.size();
        fillForm(email, password);
        return loggedIn(mark);
    }

    private void openEmailForm() {
        host.post("switchAccount", "");
        host.click("sf_login_email");
    }

    /**
     * The code must be sent before it can be read from the server's mail, so sf_send_code comes
     * before sf_code is typed.
     */
    private void fillForm(String email, String password) {
        host.type("sf_email", email);
        host.click("sf_send_code");
        host.type("sf_password", password);
        host.type("sf_code", SdkServer.lastEmailCode(email));
        host.click("sf_submit");
    }

    /** The user of the one backLoginRet "1" since mark. */
    private JSONObject loggedIn(int mark) throws Exception {
        // Only successful logins match; failed ones carry status -1 or 0.
        String prefix = "SdkHelper.OnAndroidCallback(JavaBack.backLoginRet(\"SfSdk\",\"1\",\"";
        String found = null;
        for (String s : host.since(mark)) {
            if (s.startsWith(prefix)) {
                // A second match fails the test, which catches a flow that logs in twice.
                assertNull("two logins: " + host.since(mark), found);
                found = s;
            }
        }
        assertNotNull("no login: " + host.since(mark), found);
        // The user JSON sits between the prefix and the closing four characters \");) and is
        // parsed as it is.
        return new JSONObject(found.substring(prefix.length(), found.length() - "\");)".length()));
    }

    private static String accountType(int type) {
        // The exact script that getLinkDetail sends for one account type.
        return "JavaBack.backSdkAccountType(\"SfSdk\",\"1\",\"" + type + "\");";
    }

    private String string(String name) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // Looks the string up by resource name, so the test matches the text the app shows without
        // needing its id.
        return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
    }
}
