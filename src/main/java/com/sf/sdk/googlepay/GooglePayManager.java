/*
 * Drives Google Play Billing purchases for the SDK through a BillingConnector and turns Play's
 * answers into SDK error codes or consume steps. A pay call (cacheOrder) either sets payInProgress
 * and connects, with onReady replaying startPay, or checks owned purchases through
 * PrePayCheckCallback before billing is launched. Purchased items go through recordAndConsume,
 * which saves a PurchaseRecord and consumes it, and ConsumeResultListener then tracks and
 * completes the purchase. attachActivity recovers unconsumed purchases under the orderChecking
 * guard, and setPendingOrderIds stores localized prices, deferring to onReady while billing is not
 * ready.
 */
package com.sf.sdk.googlepay;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.base.PaymentHandler;
import com.sf.sdk.billing.BillingConnectionListener;
import com.sf.sdk.billing.BillingConnector;
import com.sf.sdk.billing.BillingHelper;
import com.sf.sdk.callback.Callback;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.data.SFProductDetails;
import com.sf.sdk.dialog.MessageDialog;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.sdk.platform2.ThreadHelper;
import com.sf.sdk.model.ConsumeResult;
import com.sf.sdk.model.PurchaseRecord;
import com.sf.sdk.model.PurchaseRecord2;
import com.sf.sdk.util.CurrencyUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class GooglePayManager extends PaymentHandler implements PurchasesUpdatedListener, BillingConnectionListener {

    /**
     * Connection to Play Billing; its isReady() gates pay, order recovery and product queries, and
     * its client is handed to each BillingHelper call here.
     */
    BillingConnector billingWrapper;

    public GooglePayManager() {
        //Creating the billing connector may fail; the error is only logged.
        try {
            billingWrapper = new BillingConnector();
        } catch (Exception e) {
            Logger2.exception("SFSDK", "Init GooglePay failed with exception:" + e.getMessage(), e);
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void releasePayment() {
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Play's callback after a billing flow: code 0 with purchases processes them and returns
        // without a failure report, codes 5 and 6 report and return early, and every other case
        // falls through to the shared notifyPayFailed with its mapped code. Example: code 1
        // (canceled by the user) becomes 2005, and an unlisted code such as 99 becomes 2001.
        int responseCode = billingResult.getResponseCode();
        String codeName = BillingHelper.getCodeName(responseCode);
        // The debug message is prefixed with the response code's name in brackets and is used as
        // the failure reason on every failure path.
        String errorMsg = "[" + codeName + "]" + billingResult.getDebugMessage();

        Logger2.debug("SFSDK", "Sdk onPurchasesUpdated: responseCode:" + responseCode + "; message:" + errorMsg);

        int errorCode;
        switch (responseCode) {
            case -3:
                errorCode = 2002;
                Logger2.debug("SFSDK", "Sdk onPurchasesUpdated: The request has reached the maximum timeout before Google Play responds.");
                break;
            case -2:
                errorCode = 2003;
                Logger2.debug("SFSDK", "Sdk onPurchasesUpdated: The requested feature is not supported by the Play Store on the current device.");
                break;
            case -1:
                errorCode = 2004;
                Logger2.debug("SFSDK", "Sdk onPurchasesUpdated: The app is not connected to the Play Store service via the Google Play Billing Library.");
                break;
            case 0:
                if (purchases != null && !purchases.isEmpty()) {
                    processPurchases(purchases);
                    if (processingOrder != null) {
                        SFOrderResult orderResult = processingOrder.getOrderResult();
                        // checkQueue holds each order ID once, so repeated updates for the same
                        // order stamp the order time and send "payment_success" only the first
                        // time.
                        if (orderResult != null && !checkQueue.contains(orderResult.getOrderID())) {
                            checkQueue.add(orderResult.getOrderID());
                            processingOrder.setOrderTime(System.currentTimeMillis());
                            //The payment has been done.
                            AnalyticsManager.getInstance().trackOrder("payment_success", processingOrder);
                        }
                    }
                    return;
                } else {
                    // A success code with a null or empty purchase list is still reported as a
                    // failure.
                    errorCode = 2001;
                    Logger2.debug("SFSDK", "Sdk onPurchasesUpdated: purchases is null or empty");
                }
                break;
            case 1:
                errorCode = 2005;
                Logger2.debug("SFSDK", "Sdk onPurchasesUpdated: Transaction was canceled by the user.");
                break;
            case 2:
                errorCode = 2006;
                Logger2.debug("SFSDK", "Sdk onPurchasesUpdated: The service is currently unavailable.");
                break;
            case 3:
                errorCode = 2007;
                Logger2.debug("SFSDK", "Sdk onPurchasesUpdated: A user billing error occurred during processing.");
                break;
            case 4:
                //Google Pay, Product is not available for purchase
                errorCode = 2008;
                Logger2.debug("SFSDK", "Sdk onPurchasesUpdated: The requested product is not available for purchase.");
                break;
            case 5:
                // These two cases notify directly and return, so they skip the notifyPayFailed
                // call at the end of the method.
                notifyPayFailed(2009, errorMsg);
                Logger2.error("SFSDK", "Sdk onPurchasesUpdated: Error resulting from incorrect usage of the API.");
                return;
            case 6:
                notifyPayFailed(2010, errorMsg);
                Logger2.error("SFSDK", "Sdk onPurchasesUpdated: Fatal error during the API action.");
                return;
            case 7:
                errorCode = 2011;
                Logger2.warn("SFSDK", "Sdk onPurchasesUpdated: The purchase failed because the item is already owned.");
                break;
            case 8:
                errorCode = 2012;
                Logger2.warn("SFSDK", "Sdk onPurchasesUpdated: Requested action on the item failed since it is not owned by the user.");
                break;
            case 12:
                errorCode = 2013;
                Logger2.warn("SFSDK", "Sdk onPurchasesUpdated: A network error occurred during the operation.");
                break;
            default:
                errorCode = 2001;
                Logger2.error("SFSDK", "Sdk onPurchasesUpdated unknown type error.");
        }

        // Reached by every case that only set errorCode and broke out of the switch.
        notifyPayFailed(errorCode, errorMsg);
    }

    /**
     * Reports a pay request that was waiting for the billing connection as failed.
     */
    @Override
    public void onFailed2() {
        // Clearing payInProgress first means a later onReady will not replay this pay.
        if (payInProgress) {
            payInProgress = false;
            handlePayError(2004);
        }
    }

    /**
     * Handles one purchase by its Play purchase state: pending (2) clears processingOrder and
     * shows a notice during a normal pay, or reports 2001 otherwise; purchased (1) is recorded and
     * consumed, then completed by local order ID; any other state is ignored.
     */
    private void processPurchase(final Purchase purchase) {
        final String publicId = getLocalOrderId(purchase);

        Logger2.debug("SFSDK", "Begin to process purchase:" + purchase.f().get(0) + "; state:" + purchase.getPurchaseState() + "; orderId:" + purchase.getOrderId() + ";local orderId:" + publicId);
        final int state = purchase.getPurchaseState();
        switch (state) {
            case 2: //pending
                if (isNormalPay()) {
                    // processingOrder is cleared before the activity check, so it is dropped even
                    // when no dialog can be shown.
                    processingOrder = null;
                    final Activity activity = getPayActivity();
                    // With a missing, finishing or destroyed activity nothing is shown and nothing
                    // is reported for the pending purchase.
                    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                        return;
                    }

                    final String message = resolveString("R.string.sf_pending_order_checked_normal");

                    MessageDialog msgDialog = new MessageDialog(activity, message);

                    msgDialog.open(false, true);
                } else {
                    Logger2.debug("SFSDK", "You have a pending order. Google orderId:" + purchase.getOrderId());
                    handlePayError(2001);
                }
                break;
            case 1: //purchased
                recordAndConsume(purchase, new SFRequestResultListener<ConsumeResult>() {
                    @Override
                    public void onSuccess(ConsumeResult consumeResult) {
                        Logger2.debug("SFSDK", "Sdk process purchase consume success. The orderId:" + publicId);
                        // On consume success the payment is completed under the ID read from the
                        // purchase's account identifiers, the same value logged as publicId.
                        completePayment(getLocalOrderId(purchase), true);
                    }

                    @Override
                    public void onFailed(int code, String reason) {
                        Logger2.error("SFSDK", "Sdk process purchase consume failed. The orderId:" + publicId);
                        // A consume failure goes to notifyPayFailed during a normal pay and to
                        // handlePayError otherwise, matching the split in the pending branch.
                        if (isNormalPay()) {
                            notifyPayFailed(code, reason);
                        } else {
                            handlePayError(code);
                        }
                    }
                });
                break;
            default:
                //Unknown purchase state
                break;
        }
    }

    /**
     * Processes purchases in list order; an exception from any one stops the loop, so the
     * purchases after it are skipped, and 2001 is reported through handlePayError.
     */
    private void processPurchases(List<Purchase> allPurchases) {
        Logger2.debug("SFSDK", "Start process purchases: " + allPurchases.size() + " purchase(s)");
        try {
            for (Purchase purchase : allPurchases) {
                processPurchase(purchase);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handlePayError(2001);
        }
    }

    /**
     * Called for an unconsumed purchase found before a pay: a purchase without a local order ID is
     * ignored, a pending one only gets a notice dialog, and any other state gets a confirm dialog
     * whose OwnedOrderDialogCallback can record, consume and complete it.
     */
    void handleOwnedOrder(final Activity activity, final Purchase lastPurchase) {
        final String lastPurchaseOrderId = getLocalOrderId(lastPurchase);

        if (TextUtils.isEmpty(lastPurchaseOrderId)) {
            //just return for invalid locally ordered.
            return;
        }

        int state = lastPurchase.getPurchaseState();
        if (state == 2) {
            Logger2.warn("SFSDK", "The last paying order state is pending. productId:" + lastPurchase.f().get(0) + "; state:" + lastPurchase.getPurchaseState() + "; orderId:" + lastPurchase.getOrderId() + ";local orderId:" + lastPurchaseOrderId);

            String message = resolveString("R.string.sf_pending_order_checked");

            MessageDialog msgDialog = new MessageDialog(activity, message);
            msgDialog.open(false, true);
            return;
        } else {
            Logger2.debug("SFSDK", "Check a last paying order, just call back to game pay failed. and to check last paying order.");
        }

        String message = resolveString("R.string.sf_owned_order_check");

        MessageDialog msgDialog = new MessageDialog(activity, message);

        msgDialog.setCallback(new OwnedOrderDialogCallback(this, lastPurchase, lastPurchaseOrderId, activity));

        msgDialog.show();
    }

    /**
     * Shows loading, then queries owned in-app purchases; PrePayCheckCallback either recovers an
     * old purchase or queries product details and launches billing. When the client is not ready
     * it fails with 2004 and no loading is shown.
     */
    private void launchPurchaseFlow(final Activity activity, final String productId) {
        if (!billingWrapper.isReady()) {
            Logger2.error("SFSDK", "Sdk check before pay failed: Google BillingClient is not ready.");
            handlePayError(2004);
            return;
        }

        showLoading();

        BillingHelper.queryPurchases(billingWrapper.getClient(), "inapp", new PrePayCheckCallback(this, productId, activity));
    }

    /**
     * Returns a() from the purchase's AccountIdentifiers, or null for a null purchase or absent
     * identifiers; the classes in this package use the value to match purchases to SDK orders.
     */
    String getLocalOrderId(final Purchase purchase) {
        AccountIdentifiers obj = purchase == null ? null : purchase.getAccountIdentifiers();

        return obj == null ? null : obj.a();
    }

    /**
     * Saves the purchase as a PurchaseRecord with state 1 and persists it before the consume
     * request, so the record is stored even if consuming fails. The consume result goes to
     * ConsumeResultListener, which tracks and completes the purchase on success and forwards
     * failures to listener.
     */
    void recordAndConsume(Purchase purchase, SFRequestResultListener listener) {
        showLoading();
        PurchaseRecord2 record = new PurchaseRecord(purchase);
        record.setState(1);
        purchasesById.put(record.getId(), record);
        savePurchases();

        BillingHelper.consumePurchase(billingWrapper.getClient(), purchase, new ConsumeResultListener(this, purchase, listener));
    }

    @Override
    public PurchaseRecord2 parsePurchase(JSONObject jsonObject) {
        return new PurchaseRecord(jsonObject);
    }

    @Override
    public void startPayment() {
        super.startPayment();
        billingWrapper.close();
    }

    /**
     * Called once billing connects: replays a pay that cacheOrder deferred and a product query
     * that setPendingOrderIds deferred.
     */
    @Override
    public void onReady(BillingClient billingClient) {
        if (payInProgress) {
            // Cleared before posting so that a second onReady does not replay the same pay.
            payInProgress = false;

            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // processingOrder is read and cleared before startPay is called with that
                    // order and the pay activity.
                    final SFOrder curOrder = processingOrder;
                    processingOrder = null;

                    startPay(getPayActivity(), curOrder);
                }
            });
        }

        //Run the product details query that waited for the connection.
        if (resubmitting) {
            resubmitting = false;
            // Passes the stored list back in; with the client ready, setPendingOrderIds runs the
            // query instead of storing it again.
            setPendingOrderIds(pendingOrderIds);
        }
    }

    @Override
    public void init2(Context context, String channel) {
        super.init2(context, channel);
        // Connects after the base init, passing this object for both listener arguments so its
        // purchase-update and connection callbacks are the ones used.
        billingWrapper.connect(context, this, this);
    }

    /**
     * Recovers unconsumed purchases when an activity attaches. Skipped when billing is not ready,
     * a pay is running (processingOrder set) or a check is already underway. Cached orders are
     * loaded and pending purchases resubmitted on a one-off background thread, while the current
     * user's owned in-app purchases go to processPurchases.
     */
    @Override
    public void attachActivity(Activity activity) {
        if (!billingWrapper.isReady()) {
            Logger2.debug("SFSDK", "The Google billingClient not ready, ignore this checking.");
            return;
        } else if (processingOrder != null) {
            Logger2.warn("SFSDK", "Sdk check orders ignored, now is paying.");
            return;
        } else if (orderChecking) {
            Logger2.warn("SFSDK", "Sdk check orders ignored, now is checking.");
            return;
        }

        // Set before the async work starts; the query callback clears it only when no purchases
        // need recovery.
        orderChecking = true;

        final ExecutorService singleThPool = Executors.newSingleThreadExecutor();

        singleThPool.execute(new Runnable() {
            @Override
            public void run() {
                loadCachedOrders();
                resubmitPendingPurchases();
            }
        });
        // shutdown lets the queued task finish and then ends the thread; the executor accepts no
        // more tasks.
        singleThPool.shutdown();
        //the SDK execute the async request
        BillingHelper.queryPurchases(billingWrapper.getClient(), "inapp", new Callback<List<Purchase>>() {
            @Override
            public void accept(List<Purchase> purchases) {
                // Filters by the current user with no product ID, unlike the pre-pay check, which
                // filters by the product being bought.
                final List<Purchase> allPurchases = BillingHelper.filterPurchases(purchases, getCurrentUserId(), null);
                if (allPurchases != null && !allPurchases.isEmpty()) {
                    processPurchases(allPurchases);
                } else {
                    orderChecking = false;
                    Logger2.warn("SFSDK", "Sdk check orders: no purchases need recover.");
                }
            }
        });

        // Posted 3000 ms after the check starts, whether or not the purchase query has answered.
        ThreadHelper.runOnMainDelayed(resetOrderCheckingTask, 3000);
    }

    @Override
    public void cacheOrder(final SFOrder order) {
        // Entry point for a pay. When billing is not ready it sets payInProgress and connects with
        // the pay activity, and onReady replays the pay later (or onFailed2 reports 2004). When
        // ready it caches the order and starts the pre-pay check for the order's real product ID.
        final Activity activity = getPayActivity();
        if (!billingWrapper.isReady()) {
            Logger2.debug("SFSDK", "Google BillingClient is not ready. connect first, and pay will be called after connected.");
            payInProgress = true;
            billingWrapper.connect(activity, this, this);
        } else {
            payInProgress = false;
            // Read from the order result, so order.getOrderResult() must be non-null on this path.
            final String productId = order.getOrderResult().getRealProductID();
            Logger2.debug("SFSDK", "Google pay begin, productId:" + productId);
            cacheOrder2(order);
            launchPurchaseFlow(activity, productId);
            resubmitPendingPurchases();
        }
    }

    /**
     * Shows loading and hands the owned in-app purchases to RestorePurchaseCallback, which
     * consumes the first valid one and reports the result through listener.
     */
    @Override
    public void restorePurchase(Activity activity, final SFRequestResultListener listener) {
        showLoading();
        BillingHelper.queryPurchases(billingWrapper.getClient(), "inapp", new RestorePurchaseCallback(this, listener));
    }

    /**
     * Queries Play product details for the given IDs and stores their localized prices with
     * SFPlatformImpl. Null or empty input does nothing, and while billing is not ready the list is
     * kept for onReady.
     */
    @Override
    public void setPendingOrderIds(List<String> pendingOrderIds) {
        if (pendingOrderIds == null || pendingOrderIds.isEmpty()) {
            return;
        }
        //Not connected yet: the query runs once billing is ready.
        if (!billingWrapper.isReady()) {
            this.pendingOrderIds = pendingOrderIds;
            resubmitting = true;
            return;
        }
        resubmitting = false;

        // Start point taken from elapsed realtime; it is used only for the duration in the success
        // log.
        final long time = SystemClock.elapsedRealtime();

        BillingHelper.queryProductDetails(billingWrapper.getClient(), pendingOrderIds, new SFRequestResultListener<List<ProductDetails>>() {
            @Override
            public void onSuccess(List<ProductDetails> details) {
                // Products of other types, or ones without offers or pricing phases, are skipped,
                // so the result can be shorter than details.
                List<SFProductDetails> productDetails = new ArrayList<>(details.size());

                final String productType = "inapp";

                for (ProductDetails productDetail : details) {
                    SFProductDetails product = new SFProductDetails();

                    final String tp = productDetail.getProductType();
                    if (productType.equalsIgnoreCase(tp)) {
                        final ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetail.getOneTimePurchaseOfferDetails();
                        if (offerDetails == null) continue;

                        product.setCurrency(offerDetails.getPriceCurrencyCode());
                        //Prices are given in micros.
                        product.setPrice(CurrencyUtils.divide(offerDetails.getPriceAmountMicros(), 1E06).doubleValue());
                        product.setFormattedPrice(offerDetails.getFormattedPrice());
                    } else if ("subs".equalsIgnoreCase(tp)) {
                        //Subscription.
                        List<ProductDetails.SubscriptionOfferDetails> offers = productDetail.getSubscriptionOfferDetails();
                        if (offers == null || offers.isEmpty()) continue;

                        // Only the first subscription offer and its first pricing phase set the
                        // price; later offers and phases are ignored.
                        final ProductDetails.SubscriptionOfferDetails offerDetails = offers.get(0);

                        List<ProductDetails.PricingPhase> pricingPhases = offerDetails.getPricingPhases().getPricingPhaseList();
                        if (pricingPhases.isEmpty()) continue;

                        final ProductDetails.PricingPhase phase = pricingPhases.get(0);

                        product.setCurrency(phase.getPriceCurrencyCode());

                        product.setPrice(CurrencyUtils.divide(phase.getPriceAmountMicros(), 1E06).doubleValue());
                        product.setFormattedPrice(phase.getFormattedPrice());
                    } else {
                        continue;
                    }

                    product.setProductId(productDetail.getProductId());
                    product.setProductType(productDetail.getProductType());
                    product.setName(productDetail.getName());

                    product.setTitle(productDetail.getTitle());
                    product.setDescription(productDetail.getDescription());

                    productDetails.add(product);
                }

                // Runs even when every product was skipped, and then passes an empty list.
                SFPlatformImpl.getInstance2().setLocaleCurrencies(productDetails);

                Logger2.debug("SFSDK", "Google product details query successfully. " + (SystemClock.elapsedRealtime() - time) + "ms");
            }

            @Override
            public void onFailed(int buyResult, String errorMessage) {
                // A failed query is only logged; the IDs are not kept for another attempt.
                Logger2.error("SFSDK", "Google product details query failed.");
            }
        });
    }

}
