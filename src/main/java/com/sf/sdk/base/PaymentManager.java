package com.sf.sdk.base;

import android.app.Activity;

import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.sdk.platform2.ThreadHelper;
import com.sf.sdk.plugin.PluginInfo;
import com.sf.sdk.plugin.PluginManager;
import com.sf.sdk.request.RequestCallback;
import com.sf.sdk.user.OrderApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment front SFPlatformImpl talks to. It holds the registered payment plugin, creates the
 * order on the SDK server before the plugin pays it, and hands the plugin's results back to
 * SFPlatformImpl.
 */
public class PaymentManager {

    private PaymentService plugin;

    // The product ids whose local prices were asked for.
    private final List<String> localeCurrencies = new ArrayList<>();

    public static PaymentManager getInstance() {
        return PluginManager.getInstance().getPaymentManager();
    }

    public void registerPlugin(PluginInfo info) {
        plugin = (PaymentService) info.getPlugin();
    }

    public void pay(final Activity activity, final SFOrder order, SFUser user) {
        if (plugin == null) {
            Logger2.error("SFSDK", "Payment failed, no payment plugin registered.");
            onPayFailed(-1, null);
            return;
        }
        // Only one order at a time; the plugin drops a second one, so none is created for it.
        if (plugin.hasProcessingOrder()) {
            Logger2.warn("SFSDK", "Payment canceled, a pay task already in process. productId:" + order.getProductID());
            return;
        }
        OrderApi.createOrder(order, user, new RequestCallback<SFOrderResult>() {
            @Override
            public void onSuccess(SFOrderResult result) {
                order.setOrderResult(result);
                order.setOrderTime(System.currentTimeMillis());
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        plugin.startPay(activity, order);
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                Logger2.error("SFSDK", "Sdk create order failed. code:" + code + ", message:" + message);
                onPayFailed(code, message);
            }
        });
    }

    public void preRegister(Activity activity, SFRequestResultListener listener) {
        if (plugin == null) {
            if (listener != null) {
                listener.onFailed(-1, null);
            }
            return;
        }
        plugin.restorePurchase(activity, listener);
    }

    /**
     * Resubmits and recovers the user's unfinished purchases.
     */
    public void checkPurchases(Activity activity) {
        if (plugin != null) {
            plugin.attachActivity(activity);
        }
    }

    public void release() {
        if (plugin != null) {
            plugin.startPayment();
        }
    }

    public void clearLocaleCurrencies() {
        localeCurrencies.clear();
    }

    /**
     * Asks the plugin for the local prices of these product ids.
     */
    public void updateLocaleCurrencies(List productIds) {
        localeCurrencies.clear();
        if (productIds != null) {
            localeCurrencies.addAll(productIds);
        }
        if (plugin != null) {
            plugin.setPendingOrderIds(new ArrayList<>(localeCurrencies));
        }
    }

    public void deliver(SFOrder order) {
        SFPlatformImpl.getInstance2().handlePaymentSuccess(order);
    }

    /**
     * The failure shows a toast, so it is passed on from the UI thread.
     */
    public void onPayFailed(final int code, final String message) {
        ThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SFPlatformImpl.getInstance2().onPaymentFailure(code, message);
            }
        });
    }
}
