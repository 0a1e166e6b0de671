/*
 * Keeps one process-wide watcher on the Application's default network and passes its changes to
 * the added listeners. register needs the Application from AppInitializer; while that is null,
 * getManager returns null and register returns without marking itself registered, so a later call
 * can try again. Once registered, the system callback reports when a network becomes available or
 * is lost, and each report goes to every listener in the order they were added, together with the
 * current type name. Listeners can be added from any thread because the list is copy-on-write.
 */
package com.sf.sdk.platform2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.security.NetworkSecurityPolicy;

import com.sf.sdk.app2.AppInitializer;
import com.sf.sdk.log.Logger2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the default network of the Application and tells its listeners when it comes or goes.
 */
public class NetworkMonitor {

    public interface NetworkListener {
        void onNetworkChanged(boolean connected, String status);
    }

    private static final NetworkMonitor instance = new NetworkMonitor();

    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile so that isRegistered can read it without taking the lock that register holds.
     */
    private volatile boolean registered;

    /**
     * onAvailable always reports connected, but onLost asks for the active network again. If
     * another network is still active after the loss, listeners get true and that network's type
     * name.
     */
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            notifyListeners(true, getNetworkType());
        }

        @Override
        public void onLost(Network network) {
            notifyListeners(isConnected(), getNetworkType());
        }
    };

    public static NetworkMonitor getInstance() {
        return instance;
    }

    public static boolean isCleartextTrafficPermitted2() {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted();
    }

    public boolean isRegistered() {
        return registered;
    }

    /**
     * Registers once; later calls do nothing.
     */
    public synchronized void register() {
        if (registered) {
            return;
        }
        ConnectivityManager manager = getManager();
        if (manager == null) {
            return;
        }
        try {
            manager.registerDefaultNetworkCallback(networkCallback);
            // Set only after registration succeeds, so a throw leaves it false and a later call
            // retries.
            registered = true;
        } catch (Exception e) {
            Logger2.error("SFSDK", "Register network callback failed: " + e);
        }
    }

    public void addListener(NetworkListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isConnected() {
        NetworkInfo info = getActiveInfo();
        return info != null && info.isConnected();
    }

    /**
     * The type name of the active network, e.g. "WIFI" or "MOBILE", or "NONE" when offline.
     */
    public String getNetworkType() {
        NetworkInfo info = getActiveInfo();
        // A network that is present but not connected counts as offline.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }

    private void notifyListeners(boolean connected, String status) {
        for (NetworkListener listener : listeners) {
            listener.onNetworkChanged(connected, status);
        }
    }

    private NetworkInfo getActiveInfo() {
        ConnectivityManager manager = getManager();
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private static ConnectivityManager getManager() {
        Context context = AppInitializer.getApplication();
        if (context == null) {
            return null;
        }
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
