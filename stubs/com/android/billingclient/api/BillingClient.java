/* Stand-in for Google Play Billing's BillingClient (Builder d() = setListener, b() = enablePendingPurchases,
 * a() = build; client c() = isReady, b() = endConnection). It connects at once and lists every asked
 * product at its price in the store's catalogue (setPrice, which the host calls as the store's
 * console would; a product that the catalogue does not name costs $0.99), but it answers UNPAID: a billing flow ends with USER_CANCELED and no purchase,
 * and no purchase is owned, unless a test's own call to testSetPurchase put one in the store. Listeners run
 * later on the main thread, as the library's do. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    /** BillingClient.BillingResponseCode values. */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    /** BillingClient.ProductType values. */
    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The store's purchases: only testSetPurchase adds one; a consume removes it. */
    private static final List<Purchase> purchases = new ArrayList<>();
    private static int purchaseCount;
    /** The store's catalogue: product id -> {price in micros, currency code}. */
    private static final Map<String, Object[]> prices = new HashMap<>();

    private final t listener;
    private volatile boolean ready;

    private BillingClient(t listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test hook, and the only way a purchase comes to exist here: puts one purchase of productId in the store,
     * in state purchaseState (1 purchased, 2 pending). The account ids may be null; such a purchase is taken
     * by the next billing flow for productId, which gives it the flow's ids and delivers it to the
     * PurchasesUpdatedListener with OK. queryPurchasesAsync lists it until it is consumed.
     */
    public static Purchase testSetPurchase(String productId, int purchaseState,
                                           String obfuscatedAccountId, String obfuscatedProfileId) {
        synchronized (purchases) {
            purchaseCount++;
            Purchase purchase = new Purchase("GPA.local-" + purchaseCount, productId, purchaseState,
                    "local-token-" + UUID.randomUUID(),
                    obfuscatedAccountId == null && obfuscatedProfileId == null ? null
                            : new AccountIdentifiers(obfuscatedAccountId, obfuscatedProfileId));
            purchases.add(purchase);
            return purchase;
        }
    }

    /** Sets a product's price in the store's catalogue. */
    public static void setPrice(String productId, long priceAmountMicros, String currencyCode) {
        synchronized (prices) {
            prices.put(productId, new Object[]{priceAmountMicros, currencyCode});
        }
    }

    /** Test hook: empties the store. */
    public static void testClearPurchases() {
        synchronized (purchases) {
            purchases.clear();
        }
    }

    public boolean c() {
        return ready;
    }

    public void b() {
        ready = false;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
        }
        String productId = params.productDetailsParamsList.isEmpty()
                || params.productDetailsParamsList.get(0).productDetails == null
                ? null : params.productDetailsParamsList.get(0).productDetails.getProductId();
        Purchase bought = null;
        synchronized (purchases) {
            for (Purchase each : purchases) {
                if (each.accountIdentifiers == null && each.d().equals(productId)) {
                    each.accountIdentifiers =
                            new AccountIdentifiers(params.obfuscatedAccountId, params.obfuscatedProfileId);
                    bought = each;
                    break;
                }
            }
        }
        final List<Purchase> delivered = new ArrayList<>();
        final BillingResult flowResult;
        if (bought != null) {
            delivered.add(bought);
            flowResult = result(BillingResponseCode.OK, "");
        } else {
            flowResult = result(BillingResponseCode.USER_CANCELED, "No purchase was made.");
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(flowResult, delivered.isEmpty() ? null : delivered);
                }
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener responseListener) {
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product each : params.productList) {
            Object[] price;
            synchronized (prices) {
                price = prices.getOrDefault(each.productId, new Object[]{990000L, "USD"});
            }
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
            format.setCurrency(Currency.getInstance((String) price[1]));
            details.add(new ProductDetails(each.productId, each.productType,
                    format.format((Long) price[0] / 1e6), (Long) price[0], (String) price[1]));
        }
        final BillingResult answer = ready ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(answer,
                        answer.b() == BillingResponseCode.OK ? details : new ArrayList<ProductDetails>());
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final List<Purchase> owned = new ArrayList<>();
        if (ready && ProductType.INAPP.equals(params.productType)) {
            synchronized (purchases) {
                owned.addAll(purchases);
            }
        }
        final BillingResult answer = ready ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(answer, owned);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        boolean consumed = false;
        if (ready) {
            synchronized (purchases) {
                for (Iterator<Purchase> it = purchases.iterator(); it.hasNext(); ) {
                    if (it.next().i().equals(params.purchaseToken)) {
                        it.remove();
                        consumed = true;
                        break;
                    }
                }
            }
        }
        final BillingResult answer = !ready ? result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.")
                : consumed ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(answer, params.purchaseToken);
            }
        });
    }

    private static BillingResult result(int code, String debugMessage) {
        return new BillingResult(code, debugMessage);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {
        private t listener;

        public Builder d(t listener) {
            this.listener = listener;
            return this;
        }

        public Builder b() {
            return this;
        }

        public BillingClient a() {
            return new BillingClient(listener);
        }
    }
}
