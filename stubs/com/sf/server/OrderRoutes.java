/*
 * Stand-in for the SDK server's order service: the routes OrderApi calls, with orders, refunds,
 * third-party pay switches and the locally priced products kept in memory. It verifies nothing
 * with a store: a purchase completes an order when it names that order's user and store product
 * and carries a receipt and a purchase token that no other order has used.
 *
 *   /order/create          uid, token, productID, cpOrderID, price, ... -> {orderID, productID, realProductID}
 *   /order/complete        uid, orderID, productID, purchaseToken, receipt, signature, googleOrderID -> {orderID, checkState}
 *   /order/check           the same -> {orderID, checkState}: 1 complete, 2 not yet (purchase incomplete), 3 failed or unknown
 *   /order/detail          uid, orderID -> the order (SFOrder's keys)
 *   /order/refund          accountType, uid, username, token -> {amount, message}
 *   /order/thirdPay        uid -> {enabled, url}
 *   /order/localCurrencies -> [store product id, ...]
 *
 * The store product id is the game's product id. Refunds, third-party pay and the product list are
 * empty until a test sets them: OrderRoutes.current().setRefund(..) / setThirdPay(..) / addProduct(..).
 * Codes: 2 a parameter is missing, 3 bad uid/token, 3001 unknown order, 3002 the purchase does not
 * fit the order, 3003 the purchase token was used for another order.
 */
package com.sf.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class OrderRoutes {

    private static final String[] ORDER_KEYS = {"cpOrderID", "extra", "payNotifyUrl", "currency", "productID",
            "productName", "productDesc", "roleID", "roleName", "roleLevel", "serverID", "serverName", "vipLevel"};

    private static OrderRoutes current;

    private final SdkServer server;
    // Orders by order id, each with its user ("uid"), "state" (created/complete) and "purchaseToken".
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    // Purchase token -> the order it completed.
    private final Map<String, String> usedTokens = new HashMap<>();
    private final Map<String, JSONObject> refunds = new HashMap<>();
    private final Map<String, JSONObject> thirdPay = new HashMap<>();
    private final List<String> products = new ArrayList<>();
    private int nextOrder = 1000001;

    private OrderRoutes(SdkServer server) {
        this.server = server;
    }

    /** Adds the order routes to the server, with a fresh store of orders. */
    public static void install(SdkServer server) {
        OrderRoutes routes = new OrderRoutes(server);
        server.route("/order/create", routes::create);
        server.route("/order/complete", p -> routes.complete(p, false));
        server.route("/order/check", p -> routes.complete(p, true));
        server.route("/order/detail", routes::detail);
        server.route("/order/refund", routes::refund);
        server.route("/order/thirdPay", routes::thirdPay);
        server.route("/order/localCurrencies", p -> SdkServer.ok(routes.productList()));
        synchronized (OrderRoutes.class) {
            current = routes;
        }
    }

    /** The order routes of the server started last. */
    public static synchronized OrderRoutes current() {
        return current;
    }

    /** A copy of the order, or null. */
    public synchronized JSONObject getOrder(String orderId) {
        JSONObject order = orders.get(orderId);
        return order == null ? null : copy(order);
    }

    public synchronized List<String> getOrderIds() {
        return new ArrayList<>(orders.keySet());
    }

    public synchronized void setRefund(String uid, double amount, String message) {
        refunds.put(uid, json("amount", amount, "message", message));
    }

    public synchronized void setThirdPay(String uid, boolean enabled, String url) {
        thirdPay.put(uid, json("enabled", enabled, "url", url));
    }

    /** Adds a store product whose price the app shows in the local currency. */
    public synchronized void addProduct(String productId) {
        if (!products.contains(productId)) {
            products.add(productId);
        }
    }

    private synchronized JSONArray productList() {
        return new JSONArray(products);
    }

    private JSONObject create(Map<String, String> p) {
        String uid = p.get("uid");
        if (!server.checkToken(uid, p.get("token"))) {
            return SdkServer.fail(3, "token is not valid");
        }
        if (empty(p.get("productID"))) {
            return SdkServer.fail(2, "productID is missing");
        }
        synchronized (this) {
            String orderId = "SF" + nextOrder++;
            JSONObject order = new JSONObject();
            try {
                for (String key : ORDER_KEYS) {
                    order.putOpt(key, p.get(key));
                }
                order.put("price", toInt(p.get("price"), 0));
                order.put("quantity", toInt(p.get("quantity"), 1));
                order.put("orderTime", System.currentTimeMillis());
                JSONObject result = json("orderID", orderId, "productID", p.get("productID"),
                        "realProductID", p.get("productID"));
                order.put("orderResult", result);
                order.put("uid", uid);
                order.put("state", "created");
                orders.put(orderId, order);
                return SdkServer.ok(copy(result));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Completes the order with the purchase. A check answers with a check state even when the
     * purchase does not fit; a completion fails instead.
     */
    private synchronized JSONObject complete(Map<String, String> p, boolean check) {
        String orderId = p.get("orderID");
        JSONObject order = orderId == null ? null : orders.get(orderId);
        if (order == null || !order.optString("uid").equals(p.get("uid"))) {
            return check ? checkState(orderId, 3) : SdkServer.fail(3001, "unknown order");
        }
        String token = p.get("purchaseToken");
        if ("complete".equals(order.optString("state"))) {
            if (order.optString("purchaseToken").equals(token)) {
                return checkState(orderId, 1);
            }
            return check ? checkState(orderId, 3) : SdkServer.fail(3003, "the order was completed with another purchase");
        }
        if (empty(token) || empty(p.get("receipt"))) {
            return check ? checkState(orderId, 2) : SdkServer.fail(2, "purchaseToken or receipt is missing");
        }
        if (!order.optJSONObject("orderResult").optString("realProductID").equals(p.get("productID"))) {
            return check ? checkState(orderId, 3) : SdkServer.fail(3002, "the purchase is not of the order's product");
        }
        if (usedTokens.containsKey(token)) {
            return check ? checkState(orderId, 3) : SdkServer.fail(3003, "the purchase token was used for another order");
        }
        try {
            order.put("state", "complete");
            order.put("purchaseToken", token);
            order.putOpt("googleOrderID", p.get("googleOrderID"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        usedTokens.put(token, orderId);
        return checkState(orderId, 1);
    }

    private synchronized JSONObject detail(Map<String, String> p) {
        JSONObject order = orders.get(p.get("orderID"));
        if (order == null || !order.optString("uid").equals(p.get("uid"))) {
            return SdkServer.fail(3001, "unknown order");
        }
        return SdkServer.ok(copy(order));
    }

    private JSONObject refund(Map<String, String> p) {
        String uid = p.get("uid");
        if (!server.checkToken(uid, p.get("token"))) {
            return SdkServer.fail(3, "token is not valid");
        }
        synchronized (this) {
            JSONObject refund = refunds.get(uid);
            return SdkServer.ok(refund == null ? json("amount", 0, "message", "") : copy(refund));
        }
    }

    private JSONObject thirdPay(Map<String, String> p) {
        String uid = p.get("uid");
        if (!server.hasUser(uid)) {
            return SdkServer.fail(3, "unknown user");
        }
        synchronized (this) {
            JSONObject info = thirdPay.get(uid);
            return SdkServer.ok(info == null ? json("enabled", false, "url", "") : copy(info));
        }
    }

    private static JSONObject checkState(String orderId, int state) {
        return SdkServer.ok(json("orderID", orderId, "checkState", state));
    }

    private static JSONObject copy(JSONObject object) {
        try {
            return new JSONObject(object.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject json(Object... pairs) {
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                object.putOpt((String) pairs[i], pairs[i + 1]);
            }
            return object;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int toInt(String value, int defValue) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return defValue;
        }
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
