/*
 * Runs the SDK's pay flow against a local order server, reached through OrderRoutes, and a billing
 * client whose purchases each test sets up itself. Every test begins with no purchases, a fresh
 * host and a guest login. Pay requests are posted as game messages built by pay(). An order is
 * found by scanning the server for its cpOrderID, and its state (created or complete) shows
 * whether a purchase was accepted. Pay results reach the game as backPayRet callbacks, which
 * payRets picks out of host.since(mark). Saved purchase records sit in LocalStore under
 * GooglePay/purchases, and the recovery tests expect a guest login to process them.
 */
package com.sf.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dranelio.ludoland.GameHost;
import com.dranelio.ludoland.MainActivity;
import com.dranelio.ludoland.R;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.model.PurchaseRecord;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.server.OrderRoutes;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The SDK's payment calls the game does not send, and the pay flow's rules and error paths. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private GameHost host;
    /**
     * Holds "ok productId" or "code message" for each pay-listener answer, in order.
     */
    private final List<String> results = new ArrayList<>();

    private final SFRequestResultListener<String> listener = new SFRequestResultListener<String>() {
        @Override
        public void onSuccess(String productId) {
            results.add("ok " + productId);
        }

        @Override
        public void onFailed(int code, String message) {
            results.add(code + " " + message);
        }
    };

    @Before
    public void startLoggedIn() throws Exception {
        // Cleared before the host starts, so the new host sees no purchase left over from an
        // earlier test.
        BillingClient.testClearPurchases();
        host = new GameHost(null).start(null);
        // The logged-in guest supplies the uid that orders and purchases are tied to.
        host.post("guestLogin", "");
    }

    private static String pay(String cpOrderID, String productId) {
        // Every field is fixed except cpOrderID and productId. An empty productId is how a test
        // gets the server to refuse the order.
        return "{\"cpOrderID\":\"" + cpOrderID + "\",\"productId\":\"" + productId + "\",\"productName\":\"Gems\","
                + "\"PRODUCT_DESC\":\"d\",\"productPrize\":\"199\",\"payNotifyUrl\":\"http://game.local.test/n\","
                + "\"ServerID\":\"s1\",\"ServerName\":\"S1\",\"RoleID\":\"r1\",\"RoleName\":\"Ann\",\"RoleLevel\":\"3\","
                + "\"VipLevel\":\"0\",\"extra\":\"x\"}";
    }

    private static JSONObject order(String cpOrderID) {
        // A linear scan over all server orders. It returns null when the server never created an
        // order for that cpOrderID.
        for (String id : OrderRoutes.current().getOrderIds()) {
            JSONObject order = OrderRoutes.current().getOrder(id);
            if (cpOrderID.equals(order.optString("cpOrderID"))) {
                return order;
            }
        }
        return null;
    }

    private static String orderId(String cpOrderID) throws Exception {
        // The server's own order id, found under orderResult, which differs from the game's
        // cpOrderID.
        return order(cpOrderID).getJSONObject("orderResult").getString("orderID");
    }

    private static String uid() {
        return SFPlatformImpl.getInstance2().getCurrentUser().getUid();
    }

    private List<String> payRets(int mark) {
        List<String> rets = new ArrayList<>();
        for (String s : host.since(mark)) {
            // Keeps only pay results and drops other callbacks, such as product prices.
            if (s.contains("JavaBack.backPayRet(")) {
                rets.add(s);
            }
        }
        return rets;
    }

    private static String payRet(String code, String third) {
        return "SdkHelper.OnAndroidCallback(JavaBack.backPayRet(\"SfSdk\",\"" + code + "\",\"" + third + "\");)";
    }

    @Test
    public void preRegistrationRewardIsHandedOverOnce() {
        // A purchase with no order id and no user, so it is not tied to any order.
        BillingClient.testSetPurchase("prereg_pack", 1, null, null);
        SFPlatform.getInstance().preRegistration(host.main(), listener);
        host.settle();
        SFPlatform.getInstance().preRegistration(host.main(), listener);
        host.settle();
        // The first call hands over the product; the second finds no reward and fails with 2001
        // and the localized message.
        assertEquals(List.of("ok prereg_pack",
                "2001 " + host.main().getString(R.string.sf_error_google_billing_no_pre_registration)), results);
    }

    @Test
    public void refundOnTheAccountIsReportedAndWarned() {
        // The refund amount and message that the listener is expected to receive.
        OrderRoutes.current().setRefund(uid(), 4.99, "Refund of 4.99 USD found.");
        List<String> refunds = new ArrayList<>();
        SFPlatform.getInstance().checkRefund(host.main(), r -> refunds.add(r.getAmount() + " " + r.getMessage()));
        host.settle();
        assertEquals(List.of("4.99 Refund of 4.99 USD found."), refunds);
        // Without a listener, the same check shows the refund warning dialog instead.
        SFPlatform.getInstance().checkRefund(host.main());
        host.settle();
        assertTrue(host.screen(), host.screen().contains(host.main().getString(R.string.sf_refund_warning_tips)));
    }

    @Test
    public void thirdPayOpensTheServersPageWithTheRole() throws Exception {
        // Turns third-party pay on for this user, with a base url that ends in "?d=".
        OrderRoutes.current().setThirdPay(uid(), true, "https://pay.local.test/?d=");
        List<Boolean> enabled = new ArrayList<>();
        SFPlatform.getInstance().checkThirdPay(host.main(), enabled::add);
        host.settle();
        assertEquals(List.of(true), enabled);
        SFRoleData role = new SFRoleData();
        role.setRoleID("r9");
        role.setServerID("s9");
        SFPlatform.getInstance().openThirdPay(role);
        host.settle();
        Intent opened = host.outside.get(host.outside.size() - 1);
        String url = opened.getDataString();
        assertTrue(url, url.startsWith("https://pay.local.test/?d="));
        JSONObject sent = new JSONObject(URLDecoder.decode(url.substring(26), StandardCharsets.UTF_8));
        assertEquals(uid(), sent.getString("uid"));
        assertEquals("r9", sent.getString("roleID"));
        assertEquals("s9", sent.getString("serverID"));
    }

    @Test
    public void payAfterDestroyReconnectsBillingAndPricesStop() {
        // After destroy, the next login and pay have to work again.
        SFPlatform.getInstance().destroy();
        OrderRoutes.current().addProduct("gems_after_destroy");
        BillingClient.testSetPurchase("gems_d", 1, null, null);
        int mark = host.game.size();
        host.post("guestLogin", "");
        host.post("sdkPay", pay("cp-destroy", "gems_d"));
        List<String> rets = payRets(mark);
        assertEquals(1, rets.size());
        assertTrue(rets.get(0), rets.get(0).contains("\"cpOrderID\":\"cp-destroy\""));
        assertEquals("complete", order("cp-destroy").optString("state"));
        // After destroy the flow no longer sends product prices to the game.
        assertTrue(host.since(mark).toString(), host.since(mark).stream().noneMatch(s -> s.contains("backProductPrice")));
    }

    @Test
    public void ownedEarlierPurchaseStopsANewPayAndIsDeliveredOnConfirm() throws Exception {
        host.post("sdkPay", pay("cp-earlier", "gems_o"));
        // A purchase of the same product, tied to the earlier order and this user, is set as
        // already owned.
        BillingClient.testSetPurchase("gems_o", 1, orderId("cp-earlier"), uid());
        int mark = host.game.size();
        host.post("sdkPay", pay("cp-later", "gems_o"));
        // The new pay is refused with -1 and the data-exception text plus code 2011, and a dialog
        // about the owned order is shown.
        assertEquals(List.of(payRet("-1", host.main().getString(R.string.sf_error_data_exception) + " (2011)")),
                payRets(mark));
        assertTrue(host.screen(), host.screen().contains(host.main().getString(R.string.sf_owned_order_check)));
        // Confirming delivers the earlier order: a second result for cp-earlier, while cp-later
        // stays created.
        host.click("sf_dialog_confirm");
        List<String> rets = payRets(mark);
        assertEquals(2, rets.size());
        assertTrue(rets.get(1), rets.get(1).contains("\"cpOrderID\":\"cp-earlier\""));
        assertEquals("complete", order("cp-earlier").optString("state"));
        assertEquals("created", order("cp-later").optString("state"));
        assertTrue(host.screen(), host.screen().contains(host.main().getString(R.string.sf_owned_order_checked)));
        host.back();
        // Back closes the follow-up dialog, leaving none open.
        assertNull(host.screen(), host.dialog());
    }

    @Test
    public void pendingPurchaseIsNotDeliveredAndTheNextPayStillRuns() {
        // A purchase with state 2, the pending case.
        BillingClient.testSetPurchase("gems_p", 2, null, null);
        int mark = host.game.size();
        host.post("sdkPay", pay("cp-pending", "gems_p"));
        // A pending purchase gives no pay result and leaves its order created.
        assertEquals(List.of(), payRets(mark));
        assertEquals("created", order("cp-pending").optString("state"));
        assertTrue(host.screen(), host.screen().contains(host.main().getString(R.string.sf_pending_order_checked_normal)));
        host.click("sf_dialog_confirm");
        // The next pay still runs; the store returns no purchase, reported as USER_CANCELED.
        host.post("sdkPay", pay("cp-after-pending", "gems_1"));
        // That USER_CANCELED result is the only pay result since the mark, because the pending pay
        // sent none.
        assertEquals(List.of(payRet("-1", "[USER_CANCELED]No purchase was made.")), payRets(mark));
        assertNull(host.screen(), host.dialog());
    }

    @Test
    public void orderRefusedByTheServerTellsTheGameWhy() {
        int mark = host.game.size();
        // An empty productId is refused by the server, and its message is passed to the game as
        // the third argument.
        host.post("sdkPay", pay("cp-noproduct", ""));
        assertEquals(List.of(payRet("-1", "productID is missing")), payRets(mark));
        // A refused request leaves no order on the server.
        assertEquals(null, order("cp-noproduct"));
    }

    @Test
    public void consumedPurchaseLeftUnconfirmedIsConfirmedOnLoginWithoutSecondDelivery() throws Exception {
        host.post("sdkPay", pay("cp-unconfirmed", "gems_u"));
        String orderId = orderId("cp-unconfirmed");
        // the app consumed the purchase and asked the server, then died before the answer
        PurchaseRecord record = new PurchaseRecord(BillingClient.testSetPurchase("gems_u", 1, orderId, uid()));
        // Clearing the billing client leaves the saved record as the only trace of the purchase.
        BillingClient.testClearPurchases();
        record.setState(2);
        // Saved as a one-element JSON array under GooglePay/purchases.
        LocalStore.put("GooglePay", "purchases", "[" + record.toJson() + "]");
        int mark = host.game.size();
        host.post("guestLogin", "");
        // The login completes the order with the record's token, sends no second pay result and
        // empties the saved records.
        assertEquals("complete", order("cp-unconfirmed").optString("state"));
        assertEquals(record.getPurchaseToken(), order("cp-unconfirmed").optString("purchaseToken"));
        assertEquals(List.of(), payRets(mark));
        assertEquals("", LocalStore.get("GooglePay", "purchases"));
    }

    @Test
    public void storedPurchaseWhoseTokenCompletedAnotherOrderIsRefusedAndDropped() throws Exception {
        // This purchase completes the first order, cp-token-first.
        Purchase paid = BillingClient.testSetPurchase("gems_t", 1, null, null);
        host.post("sdkPay", pay("cp-token-first", "gems_t"));
        assertEquals("complete", order("cp-token-first").optString("state"));
        host.post("sdkPay", pay("cp-token-again", "gems_t"));
        // A saved record ties the second order to the same purchase that already completed the
        // first one.
        JSONObject stored = new JSONObject().put("userId", uid()).put("orderId", orderId("cp-token-again"))
                .put("productId", "gems_t").put("purchaseToken", paid.i()).put("receipt", paid.getOriginalJson())
                .put("state", 2);
        LocalStore.put("GooglePay", "purchases", "[" + stored + "]");
        int mark = host.game.size();
        host.post("guestLogin", "");
        // The reused purchase is refused: the second order stays created, nothing reaches the
        // game, and the record is dropped.
        assertEquals("created", order("cp-token-again").optString("state"));
        assertEquals(List.of(), payRets(mark));
        assertEquals("", LocalStore.get("GooglePay", "purchases"));
    }

    @Test
    public void purchaseNotOfItsOrdersProductIsRefusedAndRecoveryTellsTheGameNothing() throws Exception {
        host.post("sdkPay", pay("cp-mismatch", "gems_m"));
        // A purchase of a different product is tied to this order.
        BillingClient.testSetPurchase("gems_other", 1, orderId("cp-mismatch"), uid());
        int mark = host.game.size();
        host.post("guestLogin", "");
        assertEquals(List.of(), payRets(mark));
        assertEquals("created", order("cp-mismatch").optString("state"));
        assertNull(host.screen(), host.dialog());
        // the purchase was taken from the store into the saved records, refused and dropped from them:
        // a new pay of its product meets no owned purchase
        assertEquals("", LocalStore.get("GooglePay", "purchases"));
        host.post("sdkPay", pay("cp-after-mismatch", "gems_other"));
        assertEquals(List.of(payRet("-1", "[USER_CANCELED]No purchase was made.")), payRets(mark));
    }

    @Test
    public void secondPayWhileOneIsInProgressIsDropped() throws Exception {
        int mark = host.game.size();
        MainActivity.postMsg("sdkPay", pay("cp-first", "gems_1"), true);
        // the first order is created on the server; its pay starts on the main thread next
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds until the first order exists and the main looper has work
        // queued, meaning its pay is about to start.
        while ((order("cp-first") == null || shadowOf(Looper.getMainLooper()).isIdle())
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Posting to the main looper makes the second pay arrive while the first is still in
        // progress.
        new Handler(Looper.getMainLooper()).post(() -> MainActivity.postMsg("sdkPay", pay("cp-second", "gems_1"), true));
        host.settle();
        // Only the first pay answers, with the store's no-purchase result; the second gets no
        // order on the server.
        assertEquals(List.of(payRet("-1", "[USER_CANCELED]No purchase was made.")), payRets(mark));
        assertNotNull(order("cp-first"));
        assertEquals(null, order("cp-second"));
    }
}
