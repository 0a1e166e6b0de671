/*
 * Requests go through UserApi, SFPlatform and SdkSettings to the SdkServer running in this JVM,
 * which is started on SdkServer.PORT if none is running yet. setUp restores the right app key and
 * the domain config from InitHelper.loadDomainConfig before every test. tearDown gives /user/init
 * back its normal answer. Both are needed because tests replace the key, the domain config and
 * that route. call turns a RequestCallback into a list that a test can compare whole, waiting up
 * to 30 seconds for it. Settings written here go into the shared SdkSettings instance and
 * LocalStorage, so a test that changes them either clears them itself or relies on setUp.
 */
package com.sf.sdk.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFSDKListener;
import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.config.AccountType;
import com.sf.sdk.config2.LoginConfig;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.model.AccountInfo;
import com.sf.sdk.model.DomainConfig;
import com.sf.sdk.model.SdkManager;
import com.sf.sdk.platform2.InitHelper;
import com.sf.sdk.store.LoginStore;
import com.sf.sdk.user.UserApi;
import com.sf.sdk.util.LocalStorage;
import com.sf.server.SdkServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The SDK core's rules (sign, envelope, failover of the SDK's domain, stored config) through the
 * SDK's own requests against the server stand-in. Nothing here initialises SFPlatform for good.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        // A server already started in this JVM, for example by another test class, is reused.
        server = SdkServer.current() != null ? SdkServer.current() : SdkServer.start(SdkServer.PORT);
        useKey(SdkServer.APP_KEY);
        // Resets the domain config, which the failover and TLS tests point elsewhere.
        SdkSettings.getInstance().setDomainConfig(InitHelper.loadDomainConfig());
    }

    @After
    public void tearDown() {
        // Restores the normal init answer after envelopeCodesAndServerTimeReachTheCaller has
        // swapped the route's handler.
        server.route("/user/init", p -> SdkServer.ok(server.getInitConfig()));
    }

    private static void useKey(String appKey) {
        SdkSettings.getInstance().setInitParams(new SFInitParams.Builder()
                .setAppID(SdkServer.APP_ID).setAppKey(appKey).setOrientation(1).build());
    }

    /** Runs one request and waits for its answer: {0, data} on success, else {code, message}. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List<Object> call(Consumer<RequestCallback> request) throws Exception {
        // Completed by whichever callback runs. The answer may arrive on another thread, so the
        // test blocks on get.
        CompletableFuture<List<Object>> done = new CompletableFuture<>();
        request.accept(new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                done.complete(Arrays.asList(0, data));
            }

            @Override
            public void onFailed(int code, String message) {
                done.complete(Arrays.asList(code, message));
            }
        });
        // Throws a TimeoutException after 30 seconds if neither callback ran, so the test fails
        // instead of hanging.
        return done.get(30, TimeUnit.SECONDS);
    }

    @Test
    public void signedRequestsPassTheServersCheckAndAWrongKeyIsRefused() throws Exception {
        List<Object> init = call(UserApi::initSdk);
        assertEquals(0, init.get(0));
        // Success hands back a LoginConfig, and the server's init config gives it login state 1.
        assertEquals(1, ((LoginConfig) init.get(1)).getLoginState());
        // values that need URL-encoding are signed as they are: the server's own answer comes back
        assertEquals(Arrays.asList(1007, "email not exists"),
                call(cb -> UserApi.login("a+b c@x.test", "p&q=r%+ü", cb)));
        // With a key that differs from the server's, even the init call is refused with code 1.
        useKey("not-the-key");
        assertEquals(Arrays.asList(1, "sign not matched"), call(UserApi::initSdk));
    }

    @Test
    public void initWithAWrongAppKeyEndsInOnInitFailed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        // A dynamic proxy acts as the listener and logs each call as the method name plus its
        // arguments, for example onInitFailed[1, sign not matched].
        SFSDKListener listener = (SFSDKListener) Proxy.newProxyInstance(SFSDKListener.class.getClassLoader(),
                new Class<?>[]{SFSDKListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + Arrays.toString(args));
                    return null;
                });
        SFPlatform.getInstance().init(activity, new SFInitParams.Builder()
                .setAppID(SdkServer.APP_ID).setAppKey("not-the-key").setOrientation(1).build(), listener);
        long end = System.currentTimeMillis() + 30000;
        // Idles the main looper so the SDK's posted callbacks run, polling every 50 ms until the
        // first call arrives or 30 seconds pass.
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Exactly one call must have arrived: onInitFailed with the server's code and message.
        assertEquals(Collections.singletonList("onInitFailed[1, sign not matched]"), calls);
    }

    @Test
    public void envelopeCodesAndServerTimeReachTheCaller() throws Exception {
        server.route("/user/init", p -> SdkServer.ok(null));
        // A success envelope without data ends in -2 with a null message.
        assertEquals(Arrays.asList(-2, null), call(UserApi::initSdk));
        // a data object the caller can not read: -4
        server.route("/user/init", p -> SdkServer.ok(new JSONObject()));
        assertEquals(-4, call(UserApi::initSdk).get(0));
        // no code at all is a failure
        server.route("/user/init", p -> new JSONObject());
        // The message is an empty string, not null.
        assertEquals(Arrays.asList(1, ""), call(UserApi::initSdk));
        // the server's clock, taken from the envelope
        long serverTime = 1700000000000L;
        server.route("/user/init", p -> {
            JSONObject answer = SdkServer.ok(server.getInitConfig());
            try {
                // put declares the checked JSONException, which the lambda can not throw, so it is
                // wrapped.
                return answer.put("serverTime", serverTime);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(0, call(UserApi::initSdk).get(0));
        // SdkManager keeps the envelope's serverTime.
        assertEquals(serverTime, SdkManager.getInstance().getServerTime());
        long drift = SdkManager.getInstance().getCurrentTime() - serverTime;
        // getCurrentTime must lie between 0 and 10 seconds after the server time, so it follows
        // the server's clock.
        assertTrue(String.valueOf(drift), drift >= 0 && drift < 10000);
    }

    @Test
    public void aFailedRequestFetchesTheDomainConfigAndTheNextGoesToTheNewAddress() throws Exception {
        // Clears the stored domain config, so the one checked at the end can only come from this
        // test's fetch.
        LocalStorage.remove("sf.domain.config");
        // A base URL the request can not connect to, so initSdk fails with -3.
        SdkSettings.getInstance().setDomainConfig(new DomainConfig(new JSONObject().put("apiUrl", "http://127.0.0.1:1")));
        assertEquals(Arrays.asList(-3, null), call(UserApi::initSdk));
        long end = System.currentTimeMillis() + 30000;
        // The new domain config arrives in the background after the failure. The loop waits up to
        // 30 seconds for the provider's default URL to become the server's base URL.
        while (!server.getBaseUrl().equals(SdkSettings.getInstance().getProvider().getDefaultUrl())
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(0, call(UserApi::initSdk).get(0));
        // kept for the next start, ahead of the bundled config, failover lists included
        DomainConfig stored = InitHelper.loadDomainConfig();
        assertEquals(server.getBaseUrl(), stored.getProvider().getDefaultUrl());
        // The stored config also keeps the server's SSL-error IP list, here only 127.0.0.1.
        assertEquals(Collections.singletonList("127.0.0.1"), stored.getSslErrorIps());
    }

    @Test
    public void aTlsFailureIsNotRetriedInPlainText() throws Exception {
        // a server that does not speak TLS: each https handshake with it fails
        List<Integer> firstBytes = Collections.synchronizedList(new ArrayList<>());
        // A plain socket on the loopback address; port 0 lets the system pick any free port.
        try (ServerSocket plain = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Records the first byte of each connection and answers with a plain HTTP 200. The
            // thread returns once accept throws, as it does when the socket is closed.
            new Thread(() -> {
                while (true) {
                    try (Socket socket = plain.accept()) {
                        firstBytes.add(socket.getInputStream().read());
                        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
                    } catch (Exception e) {
                        return;
                    }
                }
            }).start();
            SdkSettings.getInstance().setDomainConfig(new DomainConfig(new JSONObject().put("apiUrl", "https://127.0.0.1:" + plain.getLocalPort())));
            // The call must fail against a server that answers without TLS.
            assertNotEquals(0, call(UserApi::initSdk).get(0));
        }
        // every connection began a TLS handshake (0x16): no request went out in plain text
        assertEquals(Arrays.asList(0x16, 0x16), firstBytes);
    }

    @Test
    public void storedUserAccountAndInitConfigAreReadBackTheSame() throws Exception {
        SFUser user = new SFUser();
        user.setUid("100001");
        user.setName("player");
        user.setLoginName("p@x.test");
        user.setToken("secret-token-1");
        user.setAccountType(AccountType.Google);
        // Saving must report success, and the stored user string must not contain the token as
        // plain text.
        assertTrue(LoginStore.saveLoginUser(user));
        assertFalse(LocalStorage.getString("sf.store.user").contains("secret-token-1"));
        SFUser back = LoginStore.getLoginUser();
        // Every field must come back unchanged, the token included.
        assertEquals(Arrays.asList("100001", "player", "p@x.test", "secret-token-1", AccountType.Google),
                Arrays.asList(back.getUid(), back.getName(), back.getLoginName(), back.getToken(), back.getAccountType()));

        assertTrue(LoginStore.saveEmailAccount(new AccountInfo("p@x.test", "pass-word-9")));
        // The e-mail password must not appear as plain text in storage, yet it must read back
        // unchanged.
        assertFalse(LocalStorage.getString("sf.store.email").contains("pass-word-9"));
        AccountInfo account = LoginStore.getEmailAccount();
        assertEquals(Arrays.asList("p@x.test", "pass-word-9"), Arrays.asList(account.getEmail(), account.getPassword()));

        LoginConfig config = new LoginConfig(server.getInitConfig());
        InitHelper.saveInitConfig(config);
        LoginConfig loaded = InitHelper.loadInitConfig();
        assertNotNull(loaded);
        // Compares the JSON forms, so every field the config writes must survive the save and the
        // load.
        assertEquals(config.toJson().toString(), loaded.toJson().toString());
    }

    @Test
    public void loginPaymentAndPlatformSwitchesFollowTheInitConfig() throws Exception {
        SdkSettings settings = SdkSettings.getInstance();
        // A copy of the server's init config, so the server's own object stays unchanged. It is
        // given social types 1,3,14, pay state 0 and protocol state 1.
        JSONObject json = new JSONObject(server.getInitConfig().toString())
                .put("socialLoginTypes", "1,3,14").put("payState", 0).put("protocolState", 1);
        settings.setConfig(new LoginConfig(json));
        assertTrue(settings.isLoginEnabled());
        // With these social types, Google counts as enabled and Facebook does not.
        assertTrue(settings.isGoogleEnabled());
        assertFalse(settings.isFacebookEnabled());
        assertFalse(settings.isPaymentEnabled());
        // social login off: no platform, but e-mail login keeps login on
        settings.setConfig(new LoginConfig(json.put("socialLoginState", 0)));
        assertFalse(settings.isVisitorEnabled());
        assertTrue(settings.isLoginEnabled());
        settings.setConfig(new LoginConfig(json.put("emailLoginState", 0)));
        // With social and e-mail login both off, login as a whole is off.
        assertFalse(settings.isLoginEnabled());
        // Clears the config so it does not carry over into later tests.
        settings.setConfig(null);
    }
}
