/*
 * Drives sdkPay and purchase recovery for a logged-in guest on GameHost. The Play Billing client
 * is faked by test purchases and prices. Each test checks both the backPayRet scripts the game
 * gets and the orders the test server keeps. The helpers build the pay parameter and the expected
 * pay result script, and find an order by cpOrderID. Refused pays must make no server order, and
 * paid or recovered purchases must leave the order complete.
 */
package com.dranelio.ludoland;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.config2.LoginConfig;
import com.sf.server.OrderRoutes;
import com.sf.server.SdkServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.List;
import java.util.Locale;

/** The game's pay jobs: sdkPay, recovery of owned purchases and local prices, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    private GameHost host;

    /** The game's sdkPay parameter for one product, with its own cpOrderID. */
    static String pay(String cpOrderID, String productId) {
        // Every field is filled here; badPayParameterSendsNothing shows that a parameter with only
        // cpOrderID and productId sends nothing.
        return "{\"cpOrderID\":\"" + cpOrderID + "\",\"productId\":\"" + productId + "\",\"productName\":\"Gems\","
                + "\"PRODUCT_DESC\":\"100 gems\",\"productPrize\":\"99\",\"payNotifyUrl\":\"http://game.local.test/n\","
                + "\"ServerID\":\"s1\",\"ServerName\":\"S1\",\"RoleID\":\"r1\",\"RoleName\":\"Ann\",\"RoleLevel\":\"3\","
                + "\"VipLevel\":\"0\",\"extra\":\"x\"}";
    }

    static String payRet(String code, String third) {
        return "SdkHelper.OnAndroidCallback(JavaBack.backPayRet(\"SfSdk\",\"" + code + "\",\"" + third + "\");)";
    }

    /** The server's order made for the game's cpOrderID, or null. */
    static JSONObject order(String cpOrderID) {
        // Scans every order id and matches on the cpOrderID the game sent. Each test uses its own
        // cpOrderID, so the first match is the one.
        for (String id : OrderRoutes.current().getOrderIds()) {
            JSONObject order = OrderRoutes.current().getOrder(id);
            if (cpOrderID.equals(order.optString("cpOrderID"))) {
                return order;
            }
        }
        return null;
    }

    /** The JSON of the one successful backPayRet among the strings. */
    static JSONObject paid(List<String> game) throws Exception {
        String prefix = "SdkHelper.OnAndroidCallback(JavaBack.backPayRet(\"SfSdk\",\"1\",\"";
        JSONObject found = null;
        for (String s : game) {
            if (s.startsWith(prefix)) {
                // A second success for the same call fails the test. The JSON is cut out between
                // the prefix and the closing four characters.
                assertEquals(game.toString(), null, found);
                found = new JSONObject(s.substring(prefix.length(), s.length() - "\");)".length()));
            }
        }
        assertNotNull(game.toString(), found);
        return found;
    }

    @Before
    public void startLoggedIn() throws Exception {
        // Clears fake purchases left by an earlier test before the host starts, so that start does
        // not find them as owned.
        BillingClient.testClearPurchases();
        host = new GameHost(null).start(null);
        // Every test begins logged in as a guest.
        host.post("guestLogin", "");
    }

    private String uid() {
        return com.sf.sdk.platform2.SFPlatformImpl.getInstance2().getCurrentUser().getUid();
    }

    @Test
    public void unpaidPayTellsTheGameItFailed() {
        int mark = host.game.size();
        // No test purchase is set, so billing answers USER_CANCELED. The server order stays
        // created, and no dialog is left open.
        host.post("sdkPay", pay("cp-unpaid", "gems_1"));
        assertEquals(List.of(payRet("-1", "[USER_CANCELED]No purchase was made.")), host.since(mark));
        assertEquals("created", order("cp-unpaid").optString("state"));
        assertNull(host.screen(), host.dialog());
    }

    @Test
    public void paidPayDeliversTheOrderAndCompletesItOnTheServer() throws Exception {
        Purchase purchase = BillingClient.testSetPurchase("gems_2", 1, null, null);
        int mark = host.game.size();
        host.post("sdkPay", pay("cp-paid", "gems_2"));
        // The result carries the game's cpOrderID, the product as productID and a positive
        // orderTime. The server order must be complete and tied to the current uid.
        JSONObject ret = paid(host.since(mark));
        assertEquals("cp-paid", ret.getString("cpOrderID"));
        assertEquals("gems_2", ret.getString("productID"));
        assertTrue(ret.getLong("orderTime") > 0);
        JSONObject order = order("cp-paid");
        assertEquals("complete", order.getString("state"));
        assertEquals(purchase.i(), order.getString("purchaseToken"));
        assertEquals(uid(), order.getString("uid"));
        assertNull(host.screen(), host.dialog());
    }

    @Test
    public void payBeforeLoginIsRefused() {
        // After logout the pay is refused with the not-logged-in string, and no order is made.
        host.post("sdkLogout", "");
        int mark = host.game.size();
        host.post("sdkPay", pay("cp-nologin", "gems_1"));
        assertEquals(List.of(payRet("-1", host.main().getString(R.string.sf_user_not_login))), host.since(mark));
        assertEquals(null, order("cp-nologin"));
    }

    @Test
    public void payWhilePaymentIsClosedIsRefused() throws Exception {
        // The current config is saved so the finally block can restore it. payState is also set
        // back to 1 on the server, so later tests see payment open.
        LoginConfig open = SdkSettings.getInstance().getConfigValue();
        SdkServer.current().getInitConfig().put("payState", 0);
        try {
            // SdkSettings gets a config built from the changed init config, which has payState 0.
            SdkSettings.getInstance().setConfig(new LoginConfig(SdkServer.current().getInitConfig()));
            int mark = host.game.size();
            host.post("sdkPay", pay("cp-closed", "gems_1"));
            assertEquals(List.of(payRet("-1", host.main().getString(R.string.sf_pay_closed))), host.since(mark));
            assertEquals(null, order("cp-closed"));
        } finally {
            SdkServer.current().getInitConfig().put("payState", 1);
            SdkSettings.getInstance().setConfig(open);
        }
    }

    @Test
    public void payOfflineIsRefused() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // An active network in the DISCONNECTED state makes the device look offline, so the pay is
        // refused with the network error string and no order is made.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        int mark = host.game.size();
        host.post("sdkPay", pay("cp-offline", "gems_1"));
        assertEquals(List.of(payRet("-1", host.main().getString(R.string.sf_error_network_error))), host.since(mark));
        assertEquals(null, order("cp-offline"));
    }

    @Test
    public void badPayParameterSendsNothing() {
        int orders = OrderRoutes.current().getOrderIds().size();
        int mark = host.game.size();
        host.post("sdkPay", "{\"cpOrderID\":\"cp-bad\",\"productId\":\"gems_1\"}");
        // A parameter with missing fields and one that is not JSON both send nothing to the game
        // and leave the order count unchanged.
        host.post("sdkPay", "not json");
        assertEquals(List.of(), host.since(mark));
        assertEquals(orders, OrderRoutes.current().getOrderIds().size());
        // the same pay with all its fields makes the order
        host.post("sdkPay", pay("cp-bad", "gems_1"));
        assertNotNull(order("cp-bad"));
    }

    @Test
    public void localPricesReachTheGameAfterLogin() {
        OrderRoutes.current().addProduct("gems_local");
        OrderRoutes.current().addProduct("gems_euro");
        // Prices are given in millionths: 1990000 becomes "1.99" and 4490000 becomes "4.49". Both
        // reach the game in one backProductPrice after the next login, in the order the products
        // were added.
        BillingClient.setPrice("gems_local", 1990000L, "USD");
        BillingClient.setPrice("gems_euro", 4490000L, "EUR");
        int mark = host.game.size();
        host.post("guestLogin", "");
        assertTrue(host.since(mark).toString(), host.since(mark).contains("SdkHelper.OnAndroidCallback(JavaBack.backProductPrice("
                + "\"SfSdk\",\"1\",\"{\"jsonArray\":[{\"productid\":\"gems_local\",\"currency\":\"USD\",\"productprice\":\"1.99\"},"
                + "{\"productid\":\"gems_euro\",\"currency\":\"EUR\",\"productprice\":\"4.49\"}]}\");)"));
    }

    @Test
    public void localPricesKeepTheirPointInACommaLocale() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, yet the prices must still use a point.
        // The locale is restored even if the check fails.
        Locale.setDefault(Locale.GERMANY);
        try {
            localPricesReachTheGameAfterLogin();
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void ownedPurchaseOfAnUnfinishedPayIsDeliveredAfterLogin() throws Exception {
        // With no test purchase this pay does not go through. It leaves a created server order
        // whose orderID the purchase below is tied to.
        host.post("sdkPay", pay("cp-owned", "gems_3"));
        String orderId = order("cp-owned").getJSONObject("orderResult").getString("orderID");
        // the purchase was made for that order, but the app never heard of it
        BillingClient.testSetPurchase("gems_3", 1, orderId, uid());
        int mark = host.game.size();
        // The next login finds the owned purchase for that order and uid, delivers it once to the
        // game and completes the order.
        host.post("guestLogin", "");
        JSONObject ret = paid(host.since(mark));
        assertEquals("cp-owned", ret.getString("cpOrderID"));
        assertEquals("complete", order("cp-owned").getString("state"));
    }

    @Test
    public void ownedPurchaseIsRecoveredWhenTheAppComesBackAfterAMinute() throws Exception {
        host.post("sdkPay", pay("cp-resume", "gems_4"));
        String orderId = order("cp-resume").getJSONObject("orderResult").getString("orderID");
        BillingClient.testSetPurchase("gems_4", 1, orderId, uid());
        // A host started at once leaves the order created and sends nothing to its game. After ten
        // minutes on the clock, a newly started host delivers the purchase and completes the
        // order.
        GameHost soon = new GameHost(null).start(null);
        assertEquals("created", order("cp-resume").getString("state"));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        GameHost later = new GameHost(null).start(null);
        assertEquals("cp-resume", paid(later.game).getString("cpOrderID"));
        assertEquals("complete", order("cp-resume").getString("state"));
        assertEquals(List.of(), soon.game);
    }
}
