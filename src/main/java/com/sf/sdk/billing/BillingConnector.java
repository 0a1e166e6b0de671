/*
 * Keeps one BillingClient connection for the SDK. connect stores the context, listener and params,
 * rebuilds the client and starts it; onSetupFinished then either hands the client to the listener
 * or retries. Failed setups, errors thrown by startConnection and service disconnects all reach
 * scheduleRetry, which reposts retryRunnable on the main thread with a growing delay, at most
 * three times per connect call.
 */
package com.sf.sdk.billing;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.t;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.platform2.ThreadHelper;

import java.util.concurrent.TimeUnit;

public class BillingConnector {
    private BillingClient billingClient;
    private t connectionParams;
    private BillingConnectionListener listener;
    private Context context;
    /**
     * Counts scheduled retries. It is reset only by connect, so retries spent before a successful
     * setup still count against later disconnects.
     */
    private int retryCount = 0;
    /**
     * True from startConnection until a setup result arrives, a retry is scheduled or connect
     * fails; while it is set, connect returns at once.
     */
    private boolean connecting;

    private void buildClient() {
        if (this.billingClient != null) {
            return;
        }
        this.billingClient = BillingClient.newBuilder(this.context)
                .d(this.connectionParams)
                .b()
                .a();
    }

    private void onServiceDisconnected() {
        Logger2.info("SFSDK", "Google BillingClient service disconnected.");
        scheduleRetry();
    }

    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            startConnection();
        }
    };

    private void onSetupFinished(BillingResult result) {
        this.connecting = false;
        // A setup result has arrived, so a retry queued by an earlier disconnect is cancelled and
        // does not restart a finished setup.
        ThreadHelper.cancelFromMain(this.retryRunnable);

        int code = result.b();

        if (code == 0) {
            Logger2.info("SFSDK", "Google BillingClient is ready.");
            if (this.listener != null) {
                this.listener.onReady(this.billingClient);
            }
        } else {
            Logger2.error("SFSDK", "Google BillingClient setup failed. code:" + code + ", message:" + result.a());

            // After three scheduled retries the failure is final and the listener gets onFailed2;
            // before that it hears nothing.
            if (this.retryCount < 3) {
                scheduleRetry();
            } else if (this.listener != null) {
                this.listener.onFailed2();
            }
        }
    }

    public void connect(Context context,
                        BillingConnectionListener listener,
                        t params) {
        if (this.connecting) {
            return;
        }

        BillingClient client = this.billingClient;
        // A client that passes the c() check is kept as is, and the new context, listener and
        // params are ignored.
        if (client != null && client.c()) {
            Logger2.error("SFSDK", "Google BillingClient is ready.");
            return;
        }

        try {
            if (this.billingClient != null) {
                this.billingClient.b();
                this.billingClient = null;
            }

            this.context = context;
            this.listener = listener;
            this.connectionParams = params;
            this.retryCount = 0;

            buildClient();
            startConnection();

            Logger2.info("SFSDK", "Google BillingClient starts connecting...");
        } catch (Exception e) {
            this.connecting = false;
            e.printStackTrace();
        }
    }

    private void scheduleRetry() {
        this.connecting = false;

        // Once three retries are used, nothing is posted and no listener is called, so a later
        // disconnect leaves the connector idle until connect runs again.
        if (this.retryCount < 3) {
            this.retryCount++;

            // Exponential backoff: 2, 4, 8 seconds.
            int shift = Math.min(this.retryCount, 3);
            long delay = TimeUnit.SECONDS
                    .toMillis((long) Math.pow(2.0D, shift));

            ThreadHelper.cancelFromMain(this.retryRunnable);
            ThreadHelper.runOnMainDelayed(this.retryRunnable, delay);
        }
    }

    private void startConnection() {
        try {
            this.connecting = true;
            this.billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    BillingConnector.this.onServiceDisconnected();
                }

                @Override
                public void onBillingSetupFinished(BillingResult result) {
                    BillingConnector.this.onSetupFinished(result);
                }
            });
        } catch (Exception e) {
            scheduleRetry();
        }
    }

    public void close() {
        // Only a client passing isReady is released, and the field is not cleared, so getClient
        // still returns it.
        if (isReady()) {
            Logger2.info("SFSDK", "Google BillingClient can only be used once -- closing connection");
            this.billingClient.b();
        }
    }

    public BillingClient getClient() {
        return this.billingClient;
    }

    public boolean isReady() {
        return this.billingClient != null && this.billingClient.c();
    }
}
