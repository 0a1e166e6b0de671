package com.dranelio.ludoland;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    @Test
    public void explore() throws Exception {
        GameHost host = new GameHost(System.out::println).start(null);
        System.out.println("S1 " + host.screen());
        host.post("guestLogin", "");
        System.out.println("S2 " + host.screen());
        host.post("switchAccount", "");
        System.out.println("S3 " + host.screen());
        host.click("sf_visitor_switch");
        System.out.println("S4 " + host.screen());
        host.click("sf_login_email");
        System.out.println("S5 " + host.screen());
        host.click("sf_register");
        System.out.println("S6 " + host.screen());
        host.type("sf_email", "a@b.c");
        host.click("sf_send_code");
        System.out.println("S7 " + host.screen() + " toast " + ShadowToast.getTextOfLatestToast());
        host.type("sf_password", "pw123456");
        host.type("sf_code", com.sf.server.SdkServer.lastEmailCode("a@b.c"));
        host.click("sf_submit");
        System.out.println("S8 " + host.screen() + " toast " + ShadowToast.getTextOfLatestToast());
        host.post("linkAccount", "0");
        System.out.println("S9 " + host.screen());
        host.post("DeleteAccount", "");
        System.out.println("S10 " + host.screen());
    }
}
