/*
 * Base class for a payment channel that allows one order at a time, keeps orders and unfinished
 * purchases in memory and in local storage, and settles purchases with the SDK server. startPay
 * claims an order in processingOrder, records the pay activity and passes the order to cacheOrder.
 * A purchase is marked state 2, stored in purchasesById and sent through completePurchase. A
 * failed or unclear completion falls back to checkPurchase, and a purchase that is settled is
 * marked 3 and dropped. saveOrders and savePurchases write both maps as JSON arrays on a worker
 * pool; loadCachedOrders and resubmitPendingPurchases read them back. init2 must set appId before
 * either runs, and loadCachedOrders should run before resubmission so that cached orders are
 * found.
 */
package com.sf.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.SFResultListener;
import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.app2.AppInitializer;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.model.ConsumeResult;
import com.sf.sdk.model.PurchaseRecord2;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.sdk.platform2.ThreadHelper;
import com.sf.sdk.request.RequestCallback;
import com.sf.sdk.user.OrderApi;
import com.sf.sdk.util.ResourceUtil;
import com.sf.sdk.dialog.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract: releasePayment, attachActivity, restorePurchase, cacheOrder, setPendingOrderIds and
 * parsePurchase from PaymentService are left to subclasses.
 */
public abstract class PaymentHandler implements PaymentService {

    /**
     * Set by init2.
     */
    protected Context context;
    /**
     * Set by init2; keys the "orders" and "purchases" entries in LocalStore and is returned by
     * getName.
     */
    protected String appId;

    protected volatile List<String> pendingOrderIds;

    protected volatile boolean resubmitting;

    // Indicates whether it's checking the result of an order
    protected volatile boolean orderChecking;

    // The dialog for showing the loading UI when paying.
    protected LoadingDialog loadingDialog;

    // The order which is being processed
    public SFOrder processingOrder;

    // The activity for payment.
    protected WeakReference payActivity;

    // Orders by order id
    public final ConcurrentHashMap<String, SFOrder> ordersById = new ConcurrentHashMap<>();
    // Unfinished purchases by purchase token
    protected final ConcurrentHashMap<String, PurchaseRecord2> purchasesById = new ConcurrentHashMap<>();

    protected volatile boolean payInProgress;
    protected final List<String> checkQueue = new ArrayList<>();

    /**
     * Reset the order checking status before running another checking.
     */
    protected final Runnable resetOrderCheckingTask = new Runnable() {
        // Clearing the flag lets startPay accept orders again, since it refuses any new order
        // while orderChecking is set.
        @Override
        public void run() {
            if (orderChecking) {
                orderChecking = false;
                Logger2.warn("SFSDK", "Payment reset orderChecking.");
            }
        }
    };

    /**
     * Completes the purchase at the server, falling back to a check of the purchase.
     * Only purchases with order id, token, product id and receipt are completed.
     */
    public void completePurchase(final PurchaseRecord2 purchase, final SFRequestResultListener listener) {
        // Uses the signed-in user's id when the record has none; this is null if nobody is logged
        // in.
        String userId = TextUtils.isEmpty(purchase.getUserId()) ? getCurrentUserId() : purchase.getUserId();
        String orderId = purchase.getOrderId();
        // All four fields must be non-empty. Otherwise the only effect is dismissing the loading
        // dialog, and the listener is never called.
        if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(purchase.getPurchaseToken())
                && !TextUtils.isEmpty(purchase.getProductId()) && !TextUtils.isEmpty(purchase.getReceipt())) {
            // State 2 is set and saved before the request, so a restart during the call finds the
            // record; resubmitPendingPurchases skips only state 3.
            purchase.setState(2);
            // Keyed by purchase token, so a record with a token already present replaces the
            // earlier one.
            purchasesById.put(purchase.getPurchaseToken(), purchase);
            savePurchases();
            OrderApi.completeOrder(userId, orderId, purchase, new RequestCallback<ConsumeResult>() {
                @Override
                public void onSuccess(final ConsumeResult result) {
                    // The result is handled on the UI thread, so listener callbacks arrive on the
                    // main thread.
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger2.info("SFSDK", "Sdk complete order success. checkState:" + result.getCheckState());
                            // Check state 3 does not settle the purchase: the record stays in
                            // state 2 and is checked again. checkPurchase then reports it as
                            // failure 3050 and drops the record.
                            if (result.getCheckState() == 3) {
                                Logger2.error("SFSDK", "Sdk complete order success. But check state is unknown, please contact us.");
                                checkPurchase(purchase, listener);
                            } else {
                                // Every other check state counts as success: the listener is told
                                // first, then the record is marked 3 and removed from the saved
                                // set.
                                listener.onSuccess(result);
                                purchase.setState(3);
                                purchasesById.remove(purchase.getPurchaseToken());
                                savePurchases();
                            }
                        }
                    });
                }

                @Override
                public void onFailed(int code, String message) {
                    Logger2.error("SFSDK", "Sdk complete order failed. code:" + code + ", message:" + message);
                    // A failed completion is not reported directly; the listener gets the result
                    // of the follow-up check instead.
                    checkPurchase(purchase, listener);
                }
            });
            return;
        }
        dismissLoading();
    }

    @Override
    public boolean isSyncInit() {
        return true;
    }

    @Override
    public void startPayment() {
        // startPayment only performs the subclass's release.
        releasePayment();
    }

    public void handlePayError(int channelCode) {
        if (orderChecking) {
            orderChecking = false;
        }

        // In a normal pay (pay activity and processing order both present) the failure goes to the
        // payment manager. Otherwise the order and dialog are dropped quietly and only a log line
        // records it.
        if (isNormalPay()) {
            notifyPayFailed(channelCode, null);
        } else {
            processingOrder = null;
            dismissLoading();

            Logger2.error("SFSDK", "Sdk check failed order. pay failed.");
        }
    }

    /**
     * 支付失败后清除loading框，清空掉当前订单
     */
    public void notifyPayFailed(int code, String message) {
        // The order is captured before it is cleared, so the analytics event can still name it.
        // Clearing it lets startPay accept the next order. failedOrder may already be null.
        SFOrder failedOrder = this.processingOrder;
        this.processingOrder = null;
        dismissLoading();
        AnalyticsManager.getInstance().notifyOrderEvent("payment_failed", failedOrder, code, message);
        PaymentManager.getInstance().onPayFailed(code, message);
    }

    /**
     * Cache the order locally.
     * @param orderInfo Order.
     */
    public void cacheOrder2(SFOrder orderInfo) {
        SFOrderResult orderResult = orderInfo.getOrderResult();
        // Orders without a result or order id can't be keyed and are skipped. An entry with the
        // same id is replaced.
        if (orderResult == null || TextUtils.isEmpty(orderResult.getOrderID())) {
            return;
        }
        ordersById.put(orderResult.getOrderID(), orderInfo);
        // Saved asynchronously, so storage may lag the map briefly.
        saveOrders();
    }

    /**
     * Deliver the products.
     *
     * @param orderId  The order id.
     * @param deliver  If should deliver the products.
     */
    public void completePayment(String orderId, boolean deliver) {
        dismissLoading();

        if (orderChecking) {
            orderChecking = false;
        }

        // A null id skips the lookup, because ConcurrentHashMap.get rejects null keys.
        SFOrder order = orderId == null ? null : ordersById.get(orderId);
        if(order != null && order.getOrderResult() != null) {
            // Analytics and delivery happen only for an order found in ordersById. An unknown id
            // still clears state below.
            AnalyticsManager.getInstance().trackOrder("purchase_success", order);

            // deliver the products
            if (deliver) {
                // resubmitOrder passes false here, so only callers passing true cause delivery.
                PaymentManager.getInstance().deliver(order);
            }
        }

        if (!isNormalPay()) {
            Logger2.info("SFSDK", "Sdk check failed order. pay success.");
        }
        SFOrderResult processResult = processingOrder == null ? null : processingOrder.getOrderResult();
        // processingOrder is released only when its id matches. Completing a recovered older order
        // therefore leaves the current payment in place.
        if (processResult != null && TextUtils.equals(orderId, processResult.getOrderID())) {
            processingOrder = null;
        }

        if (!TextUtils.isEmpty(orderId)) {
            ordersById.remove(orderId);
            saveOrders();
        }
    }

    /**
     * Attach the activity for payment.
     *
     * @param activity current activity
     */
    public void setPayActivity(Activity activity) {
        // A reference to a different activity is cleared first. If the new activity is already
        // finishing, payActivity ends up null instead of keeping the old one.
        if (payActivity != null && payActivity.get() != activity) {
            payActivity.clear();
            payActivity = null;
        }

        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            payActivity = new WeakReference<Activity>(activity);
        }
    }

    @Override
    public void startPay(Activity payHost, SFOrder orderInfo) {
        // Guards run in this order: no user id shows a toast. A dead host, no current user, an
        // order already in progress or a running check then abort in turn. Only the checking case
        // shows the user a message.
        if (TextUtils.isEmpty(getCurrentUserId())) {
            ResourceUtil.showToast(payHost, "R.string.sf_user_not_login");
            return;
        }

        Logger2.info("SFSDK", "Payment start...");
        if (payHost == null || payHost.isFinishing() || payHost.isDestroyed()) {
            return;
        }

        if (SFPlatformImpl.getInstance2().getCurrentUser() == null) {
            return;
        }

        // processingOrder works as the single-payment guard. completePayment (on a matching id),
        // notifyPayFailed and handlePayError release it.
        if (processingOrder != null) {
            Logger2.warn("SFSDK", "Payment canceled, a pay task already in process. productId:" + orderInfo.getProductID());
            return;
        }

        if (orderChecking) {
            Logger2.warn("SFSDK", "Payment now is checking order, please retry later.");
            String message = resolveString("R.string.sf_pay_checking");
            Toast.makeText(payHost, message, Toast.LENGTH_LONG).show();
            return;
        }

        // The order is claimed before cacheOrder runs, so a second startPay made meanwhile is
        // refused.
        this.processingOrder = orderInfo;
        setPayActivity(payHost);

        cacheOrder(orderInfo);
    }

    /**
     * Resolves the user id and order id and checks the purchase at the server.
     */
    public void checkPurchase(PurchaseRecord2 purchase, SFRequestResultListener listener) {
        String userId;
        if (TextUtils.isEmpty(purchase.getUserId())) {
            userId = getCurrentUserId();
        } else {
            userId = purchase.getUserId();
        }
        String orderId = purchase.getOrderId();
        // userId falls back to the current user exactly as in completePurchase. orderId is passed
        // as stored.
        checkPurchase(userId, orderId, purchase, listener);
    }

    private void checkPurchase(final String userId, final String orderId, final PurchaseRecord2 purchase, final SFRequestResultListener listener) {
        OrderApi.checkOrder(userId, orderId, purchase, new RequestCallback<ConsumeResult>() {
            @Override
            public void onSuccess(final ConsumeResult result) {
                final int checkState = result.getCheckState();
                Logger2.info("SFSDK", "Sdk complete order check success. checkState:" + checkState);
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // States 2 and 3 go to the listener as failure code 3050 and state 1 as
                        // success. Any other state calls neither listener method.
                        if (checkState == 2 || checkState == 3) {
                            listener.onFailed(3050, null);
                        } else if (checkState == 1) {
                            listener.onSuccess(result);
                            // After a confirmed check the order is fetched again and tracked as a
                            // recheck. fetchOrder also refreshes the ordersById entry.
                            fetchOrder(userId, orderId, new SFResultListener<SFOrder>() {
                                @Override
                                public void onResult(SFOrder result) {
                                    AnalyticsManager.getInstance().trackOrder("recheck_order", result);
                                }
                            });
                        }
                    }
                });
                // This runs on the callback thread, not inside the UI post. Every state except 2
                // ends the purchase, so state 2 is the only result that keeps the record for a
                // later retry.
                if (checkState != 2) {
                    purchase.setState(3);
                    purchasesById.remove(purchase.getPurchaseToken());
                    savePurchases();
                }
            }

            @Override
            public void onFailed(final int code, final String message) {
                Logger2.error("SFSDK", "Sdk complete order check failed. code:" + code + ", message:" + message);
                // A request failure leaves the record stored, and its state is unchanged.
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed(code, message);
                    }
                });
            }
        });
    }

    /**
     * Fetch order at SDK server.
     */
    public void fetchOrder(String userId, final String orderId, final SFResultListener<SFOrder> listener) {
        OrderApi.getOrder(userId, orderId, new RequestCallback<SFOrder>() {
            @Override
            public void onSuccess(SFOrder order) {
                // A null server result does not evict the cached entry, but the listener still
                // receives null.
                if (order != null) {
                    ordersById.put(orderId, order);
                }
                listener.onResult(order);
            }

            @Override
            public void onFailed(int code, String message) {
                // On failure the cached order is returned, or null, so both paths call the
                // listener exactly once.
                listener.onResult(orderId == null ? null : ordersById.get(orderId));
            }
        });
    }

    /**
     * Check the purchase again and complete the order on success.
     */
    public void resubmitOrder(PurchaseRecord2 purchase, final SFOrder order, final String orderId) {
        // order may be null when fetchOrder found neither a server nor a cached order.
        AnalyticsManager.getInstance().trackOrder("resubmit_order", order);

        checkPurchase(purchase, new SFRequestResultListener<ConsumeResult>() {
            @Override
            public void onSuccess(ConsumeResult result) {
                // Success completes the order locally without delivery and removes it from the
                // cache. Whether the purchase record survives a failure depends on the check state
                // handled in checkPurchase.
                completePayment(orderId, false);
            }

            @Override
            public void onFailed(int code, String s) {

            }
        });
    }

    public String resolveString(String resPath) {
        // Uses the application context, so strings resolve even when no pay activity is attached.
        return ResourceUtil.getString(AppInitializer.getApplication(), resPath);
    }

    @Override
    public boolean hasProcessingOrder() {
        return processingOrder != null;
    }

    /**
     * Load cached orders.
     * Only the not expired orders(latest 7 days) will be loaded.
     */
    public void loadCachedOrders() {
        try {
            // A parse error stops the rest of the load, but orders read before it stay in the map.
            String cacheValue = LocalStore.get(appId, "orders");
            if (TextUtils.isEmpty(cacheValue)) return;

            long currentTime = System.currentTimeMillis();
            JSONArray array = new JSONArray(cacheValue);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                SFOrder order = new SFOrder(obj);

                // 604800000 ms is 7 × 24 × 3600 × 1000. For example, an order placed 8 days ago
                // gives 691200000, which is over the limit, so it is skipped.
                if (currentTime - order.getOrderTime() > 604800000L) {
                    continue;
                }
                SFOrderResult orderResult = order.getOrderResult();
                if (orderResult == null || TextUtils.isEmpty(orderResult.getOrderID())) {
                    continue;
                }

                // The map is not saved here, so expired entries stay in storage until the next
                // saveOrders rewrites it.
                ordersById.put(orderResult.getOrderID(), order);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the saved purchases and checks each unfinished one again, using the cached order when
     * ordersById holds it and fetching it from the server otherwise.
     */
    public void resubmitPendingPurchases() {
        try {
            String purchasesStr = LocalStore.get(appId, "purchases");
            if (TextUtils.isEmpty(purchasesStr)) return;
            JSONArray array = new JSONArray(purchasesStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                final PurchaseRecord2 purchase = parsePurchase(obj);
                if (purchase.getState() == 3) continue;
                String userId = TextUtils.isEmpty(purchase.getUserId()) ? getCurrentUserId() : purchase.getUserId();
                final String orderId = purchase.getOrderId();
                final SFOrder cachedOrder = ordersById.get(orderId);

                // The record is put back into the map before checking, so a later savePurchases
                // keeps it until it settles.
                purchasesById.put(purchase.getPurchaseToken(), purchase);
                if (cachedOrder != null) {
                    resubmitOrder(purchase, cachedOrder, orderId);
                    // The loop ends at the first purchase whose order is cached. Records after it
                    // are not resubmitted in this call, while fetches started for earlier records
                    // continue.
                    return;
                } else {
                    // The fetch is asynchronous, so the loop goes on while the resubmission waits
                    // for the order.
                    fetchOrder(userId, orderId, new SFResultListener<SFOrder>() {
                        @Override
                        public void onResult(SFOrder order) {
                            resubmitOrder(purchase, order, orderId);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissLoading() {
        // Dialog work happens only on the main thread; calls from other threads post this method
        // to it and return.
        if (ThreadHelper.isMainThread()) {
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The reference is dropped even if the dialog was not showing. Exceptions from
                // dismiss are swallowed.
                loadingDialog = null;
            } catch (Exception e) {
            }
        } else {
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                }
            });
        }
    }

    /**
     * Returns the current pay activity.
     *
     * @return the activity which invoked the pay.
     */
    public Activity getPayActivity() {
        // Null when none was set or the activity has been garbage-collected.
        return payActivity == null ? null : (Activity) payActivity.get();
    }

    public String getCurrentUserId() {
        SFUser user = SFPlatformImpl.getInstance2().getCurrentUser();
        // Null when no user is signed in, which startPay treats as not logged in.
        return user == null ? null : user.getUid();
    }

    public boolean isNormalPay() {
        Activity activity = getPayActivity();
        if (activity == null) {
            Logger2.info("SFSDK", "Sdk pay activity is null. check in isNormalPay");
        }
        if (processingOrder == null) {
            Logger2.info("SFSDK", "Sdk processingOrder is null. check in isNormalPay");
        }
        // Both must be present. Recovery paths that run without an activity or order take the
        // quiet branches in handlePayError and completePayment.
        return activity != null && processingOrder != null;
    }

    public void saveOrders() {
        // Serializes the map on a worker thread. ConcurrentHashMap allows iteration during
        // updates, so changes made during the save may be missed.
        ThreadHelper.runOnWorkerPool(new Runnable() {
            @Override
            public void run() {
                try {
                    Collection<SFOrder> values = ordersById.values();
                    JSONArray array = new JSONArray();

                    for (SFOrder order : values) {
                        array.put(order.toJSONObject());
                    }

                    // An empty map writes an empty string, which the loaders treat as nothing
                    // stored.
                    String value = array.length() > 0 ? array.toString() : "";
                    LocalStore.put(appId, "orders", value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void savePurchases() {
        // Works the same way as saveOrders, but stores purchasesById under "purchases".
        ThreadHelper.runOnWorkerPool(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray array = new JSONArray();

                    Collection<PurchaseRecord2> values = purchasesById.values();
                    for (PurchaseRecord2 oldPurchase : values) {
                        array.put(oldPurchase.toJson());
                    }

                    String value = array.length() > 0 ? array.toString() : "";
                    LocalStore.put(appId, "purchases", value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void showLoading() {
        if (ThreadHelper.isMainThread()) {
            Activity activity = getPayActivity();
            // Nothing is shown without a live pay activity. Any earlier dialog is dismissed first,
            // so only one is tracked.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                dismissLoading();
                loadingDialog = new LoadingDialog(activity);
                loadingDialog.show();
            }
        } else {
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                }
            });
        }
    }

    @Override
    public void init2(Context context, String aid) {
        this.appId = aid;
        this.context = context;
    }

    @Override
    public String getName() {
        return appId;
    }

}
