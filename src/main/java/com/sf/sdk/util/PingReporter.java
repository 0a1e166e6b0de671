package com.sf.sdk.util;

import android.os.SystemClock;
import android.text.TextUtils;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.model.SdkProvider;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Connectivity check after failed requests: for each SDK API address (default, retry and mix
 * URL) it times the DNS lookup and a TCP connect, and sends the results as the "http_ping" event
 * under the ping id that the failure events carry. Blocking; callers run it on a worker thread.
 */
public class PingReporter {

    private static final int CONNECT_TIMEOUT = 3000;

    public static void report(String pingId) {
        SdkProvider provider = SdkSettings.getInstance().getProvider();
        if (provider == null) {
            return;
        }
        Set<String> urls = new LinkedHashSet<>();
        for (String url : new String[]{provider.getDefaultUrl(), provider.getRetryUrl(), provider.getMixUrl()}) {
            if (!TextUtils.isEmpty(url)) {
                urls.add(url);
            }
        }
        List<Map<String, Object>> results = new ArrayList<>();
        for (String url : urls) {
            results.add(ping(url));
        }
        Map<String, Object> data = new HashMap<>();
        data.put("ping_id", pingId);
        data.put("ping_result", results);
        AnalyticsManager.getInstance().trackEvent("http_ping", data, null);
    }

    /**
     * One address: host, resolved ip, dns and connect times ("12ms"), or the error met.
     */
    private static Map<String, Object> ping(String address) {
        Map<String, Object> result = new HashMap<>();
        result.put("url", address);
        try {
            URL url = new URL(address);
            String host = url.getHost();
            int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
            result.put("host", host);

            long start = SystemClock.elapsedRealtime();
            InetAddress inetAddress = InetAddress.getByName(host);
            result.put("ip", inetAddress.getHostAddress());
            result.put("dns_duration", (SystemClock.elapsedRealtime() - start) + "ms");

            start = SystemClock.elapsedRealtime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(inetAddress, port), CONNECT_TIMEOUT);
            }
            result.put("connect_duration", (SystemClock.elapsedRealtime() - start) + "ms");
            result.put("success", true);
        } catch (Exception e) {
            result.put("success", false);
            result.put("error", e.toString());
        }
        return result;
    }
}
