/*
 * Static helpers around a BillingClient for in-app products: querying product details and owned
 * purchases, launching a purchase flow, consuming purchases with retries, filtering purchase
 * lists, and translating billing response codes into SDK codes. Consumption hands its result to a
 * ConsumeCallback, which uses isRetryable, mapResponseCode and queryPurchases to decide whether to
 * try again or report failure. Results go back asynchronously through SFRequestResultListener or
 * Callback, except for launchBillingFlow, whose outcome is only logged. The three static tables
 * are filled once at class load and only read afterwards.
 */
package com.sf.sdk.billing;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.callback.Callback;
import com.sf.sdk.log.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingHelper {

    /**
     * Response codes after which a failed consume is tried again; by the codeNames table these are
     * ERROR, ITEM_ALREADY_OWNED, SERVICE_DISCONNECTED, SERVICE_UNAVAILABLE and NETWORK_ERROR.
     */
    private static final List retryableCodes = new ArrayList();

    static {
        retryableCodes.add(6);
        retryableCodes.add(7);
        retryableCodes.add(-1);
        retryableCodes.add(2);
        retryableCodes.add(12);
    }

    /**
     * Maps a billing response code to an SDK error code; codes missing here become 2001 in
     * mapResponseCode.
     */
    private static final Map sfCodes = new LinkedHashMap();
    /**
     * Maps a billing response code to a readable name, used by getCodeName.
     */
    private static final Map codeNames = new LinkedHashMap();

    static {
        sfCodes.put(-2, 2003);
        sfCodes.put(12, 2013);
        sfCodes.put(-3, 2002);

        sfCodes.put(0, 2000);
        sfCodes.put(-1, 2004);
        sfCodes.put(1, 2005);
        sfCodes.put(2, 2006);
        sfCodes.put(3, 2007);
        sfCodes.put(4, 2008);
        sfCodes.put(5, 2009);
        sfCodes.put(6, 2010);
        sfCodes.put(7, 2011);
        sfCodes.put(8, 2012);

        codeNames.put(0, "OK");
        codeNames.put(1, "USER_CANCELED");
        codeNames.put(2, "SERVICE_UNAVAILABLE");

        codeNames.put(3, "BILLING_UNAVAILABLE");
        codeNames.put(4, "ITEM_UNAVAILABLE");
        codeNames.put(5, "DEVELOPER_ERROR");
        codeNames.put(6, "ERROR");
        codeNames.put(7, "ITEM_ALREADY_OWNED");
        codeNames.put(8, "ITEM_NOT_OWNED");

        codeNames.put(-3, "SERVICE_TIMEOUT");
        codeNames.put(-2, "FEATURE_NOT_SUPPORTED");
        codeNames.put(-1, "SERVICE_DISCONNECTED");
        codeNames.put(12, "NETWORK_ERROR");
    }

    public static void consumePurchase(BillingClient client, Purchase purchase,
                                       SFRequestResultListener listener) {
        // Starts at retry 0, so ConsumeCallback allows up to three further attempts.
        consumePurchaseWithRetry(client, purchase, listener, 0);
    }

    public static void consumePurchaseWithRetry(BillingClient client, Purchase purchase,
                                                SFRequestResultListener listener, int retry) {
        final String orderId = purchase.c();
        // Takes the first product id from f(); if that list is empty, get(0) throws before any
        // request is sent.
        final String productId = purchase.f().get(0);

        Logger2.info("SFSDK",
                "Google BillingClient start consume purchase. productId:" + productId + ", orderId:" + orderId);

        // The callback keeps the client and purchase so that a retryable failure can reissue this
        // same call with retry + 1.
        client.consumeAsync(ConsumeParams.b()
                .setPurchaseToken(purchase.i())
                .a(), new ConsumeCallback(productId,
                orderId,
                listener,
                retry,
                client,
                purchase));
    }

    public static List filterValidPurchases(List purchases) {
        // Null or empty input returns null, not an empty list.
        if (purchases != null && !purchases.isEmpty()) {
            List filtered = new ArrayList(purchases.size());

            for (Purchase each : (List<Purchase>) purchases) {
                AccountIdentifiers account = each.a();
                String accountId = account == null ? null : account.a();
                // Purchases with a non-empty a().a() value are dropped, and of the rest only
                // states 1 and 2 are kept. Example: [empty id state 1, id "x" state 1, empty id
                // state 0] gives only the first.
                if (!TextUtils.isEmpty(accountId)) {
                    continue;
                }

                int state = each.g();
                if (state == 1 || state == 2) {
                    filtered.add(each);
                }
            }

            return filtered;
        }

        return null;
    }

    public static List filterPurchases(List purchases, String accountId,
                                       String productId) {
        // An empty accountId, or a null or empty list, yields null instead of a list.
        if (!TextUtils.isEmpty(accountId) && purchases != null && !purchases.isEmpty()) {
            List filtered = new ArrayList(purchases.size());

            for (Purchase each : (List<Purchase>) purchases) {
                AccountIdentifiers account = each.a();

                // Skips a purchase with no identifiers or whose a().b() differs from accountId.
                // The product check applies only when productId is non-empty, because && binds
                // tighter than ||.
                if (account == null ||
                        !TextUtils.equals(accountId, account.b()) ||
                        !TextUtils.isEmpty(productId) &&
                                !each.f().contains(productId)) {
                    continue;
                }

                // Of the matches, only states 1 and 2 are kept, as in filterValidPurchases.
                int state = each.g();
                if (state == 1 || state == 2) {
                    filtered.add(each);
                }
            }

            return filtered;
        }

        return null;
    }

    public static int mapResponseCode(int responseCode) {
        Integer mapped = (Integer) sfCodes.get(responseCode);

        // Example: 7 maps to 2011 and 0 to 2000, while an unlisted code such as 9 falls back to
        // 2001.
        return mapped == null ? 2001 : mapped;
    }

    public static void launchBillingFlow(BillingClient client, Activity activity,
                                         String profileId, String sfUserId,
                                         ProductDetails productDetail) {
        Logger2.info("SFSDK",
                "Google BillingClient launch the billing flow, productId: " + productDetail.d());

        BillingFlowParams.ProductDetailsParams productParams =
                BillingFlowParams.ProductDetailsParams.a()
                        .setProductDetails(productDetail)
                        .a();

        // One product per flow. The two string arguments are passed through as given, and the
        // offer is always marked personalized.
        BillingFlowParams params = BillingFlowParams.a()
                .setProductDetailsParamsList(Collections.singletonList(productParams))
                .d(profileId)
                .c(sfUserId)
                .setIsOfferPersonalized(true)
                .a();

        // The result is only logged and nothing is returned, so a launch failure does not reach
        // the caller.
        BillingResult result = client.launchBillingFlow(activity, params);

        int code = result.b();
        
        if (code == 0) {
            Logger2.info("SFSDK",
                    "Google BillingClient launch the billing flow successfully, productId: " + productDetail.d());
        } else {
            String message = result.a();

            Logger2.error("SFSDK",
                    "Google BillingClient launch the billing flow failed, productId: " + productDetail.d() + ", code:" + code + ", message:" +
                            message);
        }
    }

    public static void queryProductDetails(BillingClient client,
                                           List productIds,
                                           SFRequestResultListener resultListener) {

        List productList = new ArrayList();

        // Each id is queried as an "inapp" product; productIds must not be null.
        for (String each : (List<String>) productIds) {
            productList.add(
                    QueryProductDetailsParams.Product.a()
                            .b(each)
                            .c("inapp")
                            .a());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.a()
                .setProductList(productList)
                .a();

        Logger2.info("SFSDK",
                "Google BillingClient start query product details:" + productIds);

        client.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult response,
                                                 List productDetails) {
                int code = response.b();

                if (code == 0) {
                    // A successful reply with no details is still reported as a failure with code
                    // 2010, the same SDK code mapResponseCode gives for 6.
                    if (productDetails.isEmpty()) {
                        Logger2.debug("SFSDK",
                                "Google BillingClient query product details is null or empty.");

                        if (resultListener != null) {
                            resultListener.onFailed(2010, response.a());
                        }
                    } else {
                        Logger2.info("SFSDK",
                                "Google BillingClient query product details successfully. " + productDetails);

                        if (resultListener != null) {
                            resultListener.onSuccess(productDetails);
                        }
                    }
                } else {
                    // Both the log and the listener get the mapped SDK code, not the raw one. For
                    // example, raw 12 gives 2013 and a message starting
                    // "[onProductDetailsResponse(2013)]".
                    int sfCode = BillingHelper.mapResponseCode(code);
                    String message = response.a();

                    Logger2.error("SFSDK", "Google BillingClient query product details failed. code:" + sfCode + ", message:" + message);

                    if (resultListener != null) {
                        resultListener.onFailed(sfCode,
                                "[onProductDetailsResponse(" + sfCode + ")]" + response.a());
                    }
                }
            }
        });
    }

    public static void queryPurchases(BillingClient billingClient, String type,
                                      final Callback callback) {
        Logger2.info("SFSDK", "Google BillingClient query purchases start...");
        billingClient.queryPurchasesAsync(QueryPurchasesParams.a()
                .setProductType(type)
                .a(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result,
                                                 List purchases) {
                String extra;

                int code = result.b();
                if (code == 0) {
                    List validPurchases = new ArrayList();
                    // Only purchases in state 1 or 2 are passed on, although the log line below
                    // lists every purchase returned.
                    for (Purchase each : (List<Purchase>) purchases) {
                        int state = each.g();
                        if (state == 1 || state == 2) {
                            validPurchases.add(each);
                        }
                    }

                    // The callback is called once per response in either branch, with no null
                    // check, so callers must pass one.
                    callback.accept(validPurchases);

                    extra = "Google BillingClient query purchases successfully. purchases: " + purchases;
                } else {
                    // A failed query still calls back, with an empty list, so callers cannot tell
                    // a failure from having no purchases.
                    callback.accept(Collections.emptyList());

                    extra = "Google BillingClient query purchases failed. code:" + code + ", message:" + result.a();
                }

                Logger2.info("SFSDK", extra);
            }
        });
    }

    public static String getCodeName(int code) {
        // Returns null for a code not in the table.
        return (String) codeNames.get(code);
    }

    public static boolean isRetryable(int code) {
        // Relies on autoboxing: the int becomes an Integer, so contains matches the stored values.
        return retryableCodes.contains(code);
    }
}
