/*
 * Wraps the order endpoints of the SDK server. Each public method builds an ApiRequest with form
 * parameters, sends it by POST (create, complete, check) or GET (detail, refund, third pay, local
 * currencies), and turns the reply's "data" value into a model for its RequestCallback. Failures
 * from the request layer reach the callback with their code and message unchanged. completeOrder
 * and checkOrder share sendPurchase and differ only in the path.
 */
package com.sf.sdk.user;

import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.data.SFRefund;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.model.ConsumeResult;
import com.sf.sdk.model.PurchaseRecord2;
import com.sf.sdk.model.ThirdPayInfo;
import com.sf.sdk.request.ApiRequest;
import com.sf.sdk.request.RequestCallback;
import com.sf.sdk.request.ResponseListener;
import com.sf.sdk.util.DeviceIds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单相关接口
 *
 * Orders, refunds, third-party pay and the products priced locally. A success without a "data"
 * object is reported as code -2 with a null message, as in UserApi; getOrder hands on null and
 * queryLocaleCurrencies an empty list instead.
 */
public class OrderApi {

    /**
     * Creates the order of a pay on the server; the answer names the SF order id and the store's
     * product id to buy.
     */
    public static void createOrder(SFOrder order, SFUser user, final RequestCallback<SFOrderResult> callback) {
        // The uid, token and account type come from the user and every other field except the
        // device and channel ids from the order. Numeric getters are sent as String.valueOf text,
        // e.g. a quantity of 2 goes as "2".
        new ApiRequest.Builder("/order/create")
                .addParam("uid", user.getUid())
                .addParam("token", user.getToken())
                .addParam("accountType", String.valueOf(user.getAccountType()))
                .addParam("cpOrderID", order.getCpOrderID())
                .addParam("productID", order.getProductID())
                .addParam("productName", order.getProductName())
                .addParam("productDesc", order.getProductDesc())
                .addParam("price", String.valueOf(order.getPrice()))
                .addParam("currency", order.getCurrency())
                .addParam("quantity", String.valueOf(order.getQuantity()))
                .addParam("payType", String.valueOf(order.getPayType()))
                .addParam("orderType", String.valueOf(order.getOrderType()))
                .addParam("payNotifyUrl", order.getPayNotifyUrl())
                .addParam("extra", order.getExtra())
                .addParam("roleID", order.getRoleID())
                .addParam("roleName", order.getRoleName())
                .addParam("roleLevel", order.getRoleLevel())
                .addParam("serverID", order.getServerID())
                .addParam("serverName", order.getServerName())
                .addParam("vipLevel", order.getVipLevel())
                .addParam("deviceID", DeviceIds.getDeviceId())
                .addParam("channelID", String.valueOf(SdkSettings.getInstance().getChannelId()))
                .build()
                .post(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject obj) {
                // optJSONObject gives null both when "data" is absent and when it is not an
                // object, such as a string, so either case takes the -2 branch.
                JSONObject dataObj = obj.optJSONObject("data");
                if (dataObj == null) {
                    callback.onFailed(-2, null);//response data parse failed.
                } else {
                    SFOrderResult result = new SFOrderResult();
                    // optString gives "" for a missing key, so a result may carry empty ids rather
                    // than null.
                    result.setOrderID(dataObj.optString("orderID"));
                    result.setProductID(dataObj.optString("productID"));
                    result.setRealProductID(dataObj.optString("realProductID"));
                    result.setOrderResult(dataObj.optString("orderResult"));
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code, msg);
            }
        });
    }

    /**
     * Has the server verify and complete a consumed purchase.
     */
    public static void completeOrder(String userId, String orderId, PurchaseRecord2 purchase, RequestCallback<ConsumeResult> callback) {
        sendPurchase("/order/complete", userId, orderId, purchase, callback);
    }

    /**
     * Asks the server again for the state of a purchase sent before.
     */
    public static void checkOrder(String userId, String orderId, PurchaseRecord2 purchase, RequestCallback<ConsumeResult> callback) {
        sendPurchase("/order/check", userId, orderId, purchase, callback);
    }

    /**
     * The purchase must not be null, because each of its getters is called while the request is
     * built. The path alone chooses between completing and checking.
     */
    private static void sendPurchase(String path, String userId, String orderId, PurchaseRecord2 purchase, final RequestCallback<ConsumeResult> callback) {
        new ApiRequest.Builder(path)
                .addParam("uid", userId)
                .addParam("orderID", orderId)
                .addParam("productID", purchase.getProductId())
                .addParam("purchaseToken", purchase.getPurchaseToken())
                .addParam("receipt", purchase.getReceipt())
                .addParam("signature", purchase.getSignature())
                .addParam("googleOrderID", purchase.getGoogleOrderId())
                .build()
                .post(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject obj) {
                JSONObject dataObj = obj.optJSONObject("data");
                if (dataObj == null) {
                    callback.onFailed(-2, null);//response data parse failed.
                } else {
                    // optInt gives 0 when "checkState" is missing or not numeric, so a missing
                    // state cannot be told apart from a state of 0.
                    callback.onSuccess(new ConsumeResult(dataObj.optInt("checkState")));
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code, msg);
            }
        });
    }

    /**
     * Unlike the other lookups, a reply without "data" counts as success here, so callers must
     * handle a null order.
     */
    public static void getOrder(String userId, String orderId, final RequestCallback<SFOrder> callback) {
        new ApiRequest.Builder("/order/detail")
                .addParam("uid", userId)
                .addParam("orderID", orderId)
                .build()
                .get(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject obj) {
                JSONObject dataObj = obj.optJSONObject("data");
                callback.onSuccess(dataObj == null ? null : new SFOrder(dataObj));
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code, msg);
            }
        });
    }

    /**
     * Looks up the refund state of an account, identified by type, uid, user name and token.
     */
    public static void checkRefund(int accountType, String uid, String name, String token, final RequestCallback<SFRefund> callback) {
        new ApiRequest.Builder("/order/refund")
                .addParam("accountType", String.valueOf(accountType))
                .addParam("uid", uid)
                .addParam("username", name)
                .addParam("token", token)
                .build()
                .get(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject obj) {
                JSONObject dataObj = obj.optJSONObject("data");
                if (dataObj == null) {
                    callback.onFailed(-2, null);//response data parse failed.
                } else {
                    SFRefund refund = new SFRefund();
                    // The amount falls back to 0 when it is absent or not a number, e.g. a reply
                    // of {"message":"x"} gives amount 0 and message "x".
                    refund.setAmount(dataObj.optDouble("amount", 0));
                    refund.setMessage(dataObj.optString("message"));
                    callback.onSuccess(refund);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code, msg);
            }
        });
    }

    public static void checkThirdPay(String uid, final RequestCallback<ThirdPayInfo> callback) {
        new ApiRequest.Builder("/order/thirdPay")
                .addParam("uid", uid)
                .build()
                .get(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject obj) {
                JSONObject dataObj = obj.optJSONObject("data");
                if (dataObj == null) {
                    callback.onFailed(-2, null);//response data parse failed.
                } else {
                    // A missing "enabled" reads as false and a missing "url" as "", so an empty
                    // reply turns third-party pay off.
                    callback.onSuccess(new ThirdPayInfo(dataObj.optBoolean("enabled"), dataObj.optString("url")));
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code, msg);
            }
        });
    }

    /**
     * The store product ids whose prices are shown in the local currency. A missing or empty
     * "data" array delivers an empty list.
     */
    public static void queryLocaleCurrencies(final RequestCallback<List> callback) {
        new ApiRequest.Builder("/order/localCurrencies")
                .build()
                .get(new ResponseListener() {
            @Override
            public void onSuccess(JSONObject obj) throws JSONException {
                JSONArray dataArray = obj.optJSONArray("data");
                List<String> productIds = new ArrayList<>();
                // The null check sits in the loop condition, so a missing "data" array skips the
                // loop and an empty list is delivered.
                for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
                    productIds.add(dataArray.getString(i));
                }
                // The callback is typed with the raw List, so receivers get the product ids
                // without a String element type.
                callback.onSuccess(productIds);
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onFailed(code, msg);
            }
        });
    }
}
