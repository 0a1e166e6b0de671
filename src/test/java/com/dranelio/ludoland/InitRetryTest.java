/*
 * Makes the server refuse the SDK's first init and checks that the game hears a failed init
 * result. It then restores the route and checks that callInitSfSdkFunc runs the init again and
 * reports success.
 */
package com.dranelio.ludoland;

import static org.junit.Assert.assertEquals;

import com.sf.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Its own class (own JVM): it needs the process's first start, which the server refuses. */
@RunWith(RobolectricTestRunner.class)
public class InitRetryTest {
    @Test
    public void callInitSfSdkFuncRetriesAFailedInit() throws Exception {
        // Reuses a server already running in this JVM, or else starts one on the fixed port.
        SdkServer server = SdkServer.current() != null ? SdkServer.current() : SdkServer.start(SdkServer.PORT);
        server.route("/user/init", p -> SdkServer.fail(2, "down for maintenance"));
        GameHost host = new GameHost(null).start(null);
        assertEquals(Collections.singletonList(
                "SdkHelper.OnAndroidCallback(JavaBack.backSdkInitResult(\"SfSdk\",\"0\",\"\");)"), host.since(0));
        // The route answers with the stored init config again before the retry, so the second init
        // can succeed.
        server.route("/user/init", p -> SdkServer.ok(server.getInitConfig()));
        int mark = host.game.size();
        host.post("callInitSfSdkFunc", "");
        assertEquals(Collections.singletonList(
                "SdkHelper.OnAndroidCallback(JavaBack.backSdkInitResult(\"SfSdk\",\"1\",\"\");)"), host.since(mark));
    }
}
