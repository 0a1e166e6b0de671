package com.sf.sdk.http;

import com.sf.sdk.http2.GetRequest;
import com.sf.sdk.http2.PostRequest;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs the SDK's HTTP requests on its own threads. Each request blocks its thread until it ends,
 * so callbacks arrive off the UI thread.
 */
public class SdkCore {

    private static final SdkCore instance = new SdkCore();

    private ThreadPoolExecutor executor;

    private SdkCore() {
    }

    public static SdkCore getInstance() {
        return instance;
    }

    public void start() {
        start(false);
    }

    /**
     * Creates the request threads; with prestart the first thread is started at once.
     */
    public synchronized void start(boolean prestart) {
        if (executor == null || executor.isShutdown()) {
            executor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
                Thread thread = new Thread(r, "sf-http");
                thread.setDaemon(true);
                return thread;
            });
            executor.allowCoreThreadTimeOut(true);
        }
        if (prestart) {
            executor.prestartCoreThread();
        }
    }

    /**
     * The client used for posts that skip failure reporting.
     */
    public SdkCore getClient() {
        return this;
    }

    public void post(String url, Map params, ResultCallback callback) {
        getExecutor().execute(() -> new PostRequest(url, params).execute(callback));
    }

    /**
     * A GET with the params as query string.
     */
    public void send(String url, Map params, ResultCallback callback) {
        getExecutor().execute(() -> new GetRequest(url, params).execute(callback));
    }

    public void get(String url, Map params, ResultCallback callback) {
        send(url, params, callback);
    }

    /**
     * A POST in mode 3: one attempt, no failure event and no failover.
     */
    public void postRaw(String url, Map params, ResultCallback callback) {
        getExecutor().execute(() -> {
            PostRequest request = new PostRequest(url, params);
            request.setMode(3);
            request.execute(callback);
        });
    }

    private synchronized ExecutorService getExecutor() {
        if (executor == null) {
            start(false);
        }
        return executor;
    }
}
