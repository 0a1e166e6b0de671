package com.sf.sdk.base;

import android.app.Activity;

import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.model.PurchaseRecord2;
import com.sf.sdk.plugin.PluginLifecycle;

import java.util.List;

import org.json.JSONObject;

/**
 * Contract for a payment channel. PaymentHandler keeps the shared order and purchase bookkeeping;
 * startPayment calls releasePayment, which the concrete channel supplies along with parsePurchase
 * and restorePurchase.
 */
public interface PaymentService extends PluginLifecycle {

    /**
     * Start initializing the payment.
     */
    void startPayment();

    /**
     * Release the payment resources.
     */
    void releasePayment();

    void attachActivity(Activity activity);

    /**
     * Restore the purchased unconsumed products.
     *
     * @param ahost     host
     * @param listener  SFRequestResultListener
     */
    void restorePurchase(Activity ahost, SFRequestResultListener listener);

    /**
     * Start a payment order.
     *
     * @param payHost     current activity
     * @param orderInfo   order info
     */
    void startPay(Activity payHost, SFOrder orderInfo);

    /**
     * Cache the order.
     */
    void cacheOrder(SFOrder orderInfo);

    /**
     * Set pending order ids.
     */
    void setPendingOrderIds(List<String> orderIds);
    /**
     * Parse purchase records.
     *
     * @return Receipt record model
     */
    PurchaseRecord2 parsePurchase(JSONObject jsonObject);

    /**
     * Check whether there is an order being processed
     * @return boolean
     */
    boolean hasProcessingOrder();
}
