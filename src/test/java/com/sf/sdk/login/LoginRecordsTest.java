/*
 * A guest logs in while online, and then the shadow ConnectivityManager reports no active network
 * during a second login call, so the server must hold no login record. After the network info is
 * put back, the test itself calls onAvailable on every network callback the SDK registered and
 * settles the host. It then expects exactly one record on the server, with the guest's uid and the
 * event name loginlog.
 */
package com.sf.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dranelio.ludoland.GameHost;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.server.SdkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;

import java.util.List;

/**
 * A login while offline is kept as a login record and sent to the server when the network comes
 * back. (A class of its own: the SDK watches the network of the first test's application only.)
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRecordsTest {
    @Test
    public void offlineLoginIsUploadedOnReconnect() throws Exception {
        GameHost host = new GameHost(null).start(null);
        host.post("guestLogin", "");
        String uid = SFPlatformImpl.getInstance2().getCurrentUser().getUid();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(cm);
        // Kept so that the same network info can be restored afterwards.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network info is how Android reports that there is no network.
        network.setActiveNetworkInfo(null);
        SFPlatform.getInstance().login(host.main());
        host.settle();
        assertTrue(SdkServer.current().getLoginRecords().isEmpty());

        network.setActiveNetworkInfo(online);
        // The SDK must have registered a callback; otherwise the loop below would do nothing.
        assertFalse(network.getNetworkCallbacks().isEmpty());
        for (ConnectivityManager.NetworkCallback callback : network.getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        host.settle();
        List<JSONObject> records = SdkServer.current().getLoginRecords();
        assertEquals(records.toString(), 1, records.size());
        assertEquals(uid, records.get(0).getString("uid"));
        assertEquals("loginlog", records.get(0).getString("eventname"));
    }
}
