package com.sf.sdk.login;

import android.content.Context;

import com.sf.sdk.host.ActivityHost;
import com.sf.sdk.plugin.PluginLifecycle;

import java.lang.ref.WeakReference;

/**
 * Base of the login channels (Google, Facebook, visitor). PluginManager creates each one, checks
 * isEnabled(), registers it with the login manager (LocalStore) and calls init2.
 */
public abstract class BaseLoginChannel implements PluginLifecycle {
    protected Context context;
    protected String name;
    protected boolean initialized = false;

    /**
     * The channel's account type. The channels set it under the name they use (Google channelId,
     * Facebook loginType, visitor platformId); getAccountType() reads whichever is set.
     */
    protected int channelId;
    protected int loginType;
    protected int platformId;

    /**
     * The host of the running login, held weakly. Both names refer to the same reference; the
     * setters replace it, because clear() empties a reference for good.
     */
    protected WeakReference<ActivityHost> currentHost = new WeakReference<>(null);
    protected WeakReference<ActivityHost> activityRef = currentHost;

    public int getAccountType() {
        if (channelId != 0) {
            return channelId;
        }
        return loginType != 0 ? loginType : platformId;
    }

    public void setCurrentHost(ActivityHost host) {
        currentHost = new WeakReference<>(host);
        activityRef = currentHost;
    }

    public void bindHost(ActivityHost host) {
        setCurrentHost(host);
    }

    public abstract void login(ActivityHost host);

    public abstract void logout();

    /**
     * Startup init hook, run from init2; channels also init on their first login.
     */
    public void init() {
    }

    /**
     * Whether the channel's platform library is present.
     */
    public boolean isAvailable() {
        return true;
    }

    public boolean isSdkAvailable() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return isAvailable() && isSdkAvailable();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isSyncInit() {
        return true;
    }

    @Override
    public void init2(Context context, String name) {
        this.context = context;
        this.name = name;
        init();
    }
}
