/*
 * Starts the SDK server with an init config that asks for a privacy prompt and a login screen. It
 * then checks three things: the first start shows the prompt with links under the server's base
 * URL, confirming closes it, and guest login then opens LoginPage instead of logging in.
 */
package com.dranelio.ludoland;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sf.sdk.ui.activity.LoginPage;
import com.sf.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Its own class (own JVM): the process's first start reads the init config that the server gives. */
@RunWith(RobolectricTestRunner.class)
public class InitConfigTest {
    @Test
    public void privacyPromptAtStartAndLoginPageOfGuestLoginWhenTheServerAsksForThem() throws Exception {
        // The config must be set before GameHost starts, since that start is when it is read.
        SdkServer.start(SdkServer.PORT).getInitConfig().put("protocolState", 1).put("loginMode", 1);
        GameHost host = new GameHost(null).start(null);
        String base = SdkServer.current().getBaseUrl();
        assertTrue(host.screen(), host.screen().contains(
                "privacy policy (" + base + "/privacy) and the user agreement (" + base + "/agreement)"));
        host.click("sf_dialog_confirm");
        assertNull(host.dialog());
        host.post("guestLogin", "");
        assertTrue(host.screen(), host.top() instanceof LoginPage);
    }
}
