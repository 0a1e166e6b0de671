/*
 * Keeps three lists of PluginInfo, one each for login, payment and analytics. Each list is seeded
 * with built-in entries, followed by any providers the store platform reports. Each init method
 * loads its list once: it creates missing plugin instances, registers each enabled plugin by type,
 * and initializes it at once or queues the init until runDelayedTasks when no activity is current.
 * The class also lazily creates the login, payment and analytics manager objects. The lists are
 * built in the private constructor, so the first getInstance call queries the store platform.
 */
package com.sf.sdk.plugin;

import android.content.Context;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.analytics.EventTracker;
import com.sf.sdk.appsflyer.AppsFlyerChannel;
import com.sf.sdk.login.LocalStore;
import com.sf.sdk.facebook.FacebookLoginPlugin;
import com.sf.sdk.googlelogin.GoogleLogin;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.util.PluginFactory;
import com.sf.sdk.platform2.Platform;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.sdk.platform2.ThreadHelper;
import com.sf.sdk.thinking.ThinkingDataPlugin;
import com.sf.sdk.visitor.VisitorLoginChannel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PluginManager {
    /**
     * Created on the first getInstance call, without locking.
     */
    private static PluginManager instance;
    private boolean startupLoaded = false;
    private boolean paymentLoaded = false;
    private boolean analyticsLoaded = false;

    private LocalStore loginManager;
    private com.sf.sdk.base.PaymentManager paymentManager;
    private AnalyticsManager analyticsManager;

    public static PluginManager getInstance() {
        if (instance == null)
            instance = new PluginManager();
        return instance;
    }

    private final List startupPlugins = new ArrayList();
    private final List paymentPlugins = new ArrayList();
    private final List analyticsPlugins = new ArrayList();

    /**
     * Holds init tasks that loadPlugins queued while no activity was current. runDelayedTasks runs
     * them and removes them.
     */
    private final List delayedTasks = new ArrayList();

    private PluginManager() {
        registerDefaultPlugins();
    }

    /**
     * Built-ins are created with enabled false, so loadPlugins initializes them at once instead of
     * deferring. Remote providers are appended after them, so the built-ins come first in the
     * login and analytics lists.
     */
    private void registerDefaultPlugins() {
        startupPlugins.add(PluginInfo.createLogin("Google", GoogleLogin.class, false));
        startupPlugins.add(PluginInfo.createLogin("Facebook", FacebookLoginPlugin.class, false));
        startupPlugins.add(PluginInfo.createLogin("Visitor", VisitorLoginChannel.class, false));

        // AnalyticsManager receives plugins in this order, and that order decides which plugin
        // gets the listener in dispatchTrackEvent.
        analyticsPlugins.add(PluginInfo.createAnalytics("ThinkingData", ThinkingDataPlugin.class, false));
        analyticsPlugins.add(PluginInfo.createAnalytics("AppsFlyer", AppsFlyerChannel.class, false));
        loadRemotePlugins();
    }

    private void loadRemotePlugins() {
        Platform storePlatform = SFPlatformImpl.getInstance2().getStorePlatform();
        // Without a store platform or providers, only the built-in plugins are used. Each provider
        // entry must be a PluginInfo or the cast throws out of the constructor. Types other than
        // the three known ones are dropped.
        List providers = storePlatform == null ? null : storePlatform.getProviders();
        if (providers != null && !providers.isEmpty()) {
            for (Object plugin : providers) {
                PluginInfo info = (PluginInfo) plugin;
                String type = info.getType();
                List list = null;
                if ("login".equals(type)) {
                    list = startupPlugins;
                } else if ("payment".equals(type)) {
                    list = paymentPlugins;
                } else if ("analytics".equals(type)) {
                    list = analyticsPlugins;
                }
                if (list != null) {
                    list.add(info);
                }
            }
        }
    }

    /**
     * Each of the three init methods loads its list only once. The flag is set even if some
     * plugins in the list failed, so those plugins are not retried.
     */
    public void initStartupPlugins(Context context) {
        if (!startupLoaded) {
            loadPlugins(context, startupPlugins);
            startupLoaded = true;
        }
    }

    public void initPaymentPlugins(Context context) {
        if (!paymentLoaded) {
            loadPlugins(context, paymentPlugins);
            paymentLoaded = true;
        }
    }

    public void initAnalyticsPlugins(Context context) {
        if (!analyticsLoaded) {
            loadPlugins(context, analyticsPlugins);
            analyticsLoaded = true;
        }
    }

    /**
     * An analytics plugin is already registered when this runs. If its isSyncInit is false, it is
     * unregistered again and never initialized. A sync plugin named "HuaWei" initializes on the
     * calling thread. Other sync analytics plugins initialize on the worker pool, so init2 may
     * still be running when this method returns. Plugins of the other types always initialize on
     * the calling thread. The second argument to init2 is the plugin's name.
     */
    private void initPlugin(final Context context, final PluginInfo info) {
        if (info.getPlugin() instanceof EventTracker) {
            if (!info.getPlugin().isSyncInit()) {
                AnalyticsManager.getInstance().unregisterPlugin(info);
            } else {
                if ("HuaWei".equals(info.getName())) {
                    info.getPlugin().init2(context, info.getName());
                } else {
                    ThreadHelper.runOnWorkerPool(new Runnable() {
                        @Override
                        public void run() {
                            info.getPlugin().init2(context, info.getName());
                        }
                    });
                }
            }
        } else {
            info.getPlugin().init2(context, info.getName());
        }
    }

    /**
     * An existing instance is reused. Each plugin has its own try, so one exception skips only
     * that plugin.
     */
    private void loadPlugins(final Context context, List plugins) {
        if (plugins != null && !plugins.isEmpty()) {
            Iterator iterator = plugins.iterator();
            while (iterator.hasNext()) {
                try {
                    final PluginInfo info = (PluginInfo) iterator.next();
                    // An entry with neither a class nor an instance reaches the error log below.
                    if (info.getPluginClass() != null && info.getPlugin() == null) {
                        info.setPlugin((PluginLifecycle) PluginFactory.newInstance(info.getPluginClass()));
                    }
                    // The plugin's own isEnabled decides whether it is registered. A null result
                    // from PluginFactory also ends in the error log.
                    if (info.getPlugin() != null && info.getPlugin().isEnabled()) {
                        // Registration happens before init, so an analytics plugin can receive
                        // events before its init2 has run.
                        registerPlugin(info);
                        // Without a current activity the init is deferred until runDelayedTasks()
                        if (info.isEnabled() && SFPlatformImpl.getInstance2().getCurrentActivity() == null) {
                            Logger2.info("SFSDK", "Plugin " + info.getPluginClass() +" initialization delay.");
                            delayedTasks.add(new Runnable() {
                                @Override
                                public void run() {
                                    initPlugin(context, info);
                                }
                            });
                        } else {
                            // Built-in entries have enabled false, so they take this branch even
                            // when no activity is current.
                            initPlugin(context, info);
                        }
                    } else {
                        Logger2.error("SFSDK", "Plugin " + info.getPluginClass() +" instantiation failed.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Routes the plugin by its type. A null type makes the String switch throw
     * NullPointerException, which loadPlugins catches before skipping that plugin. A type that
     * matches no case is only logged.
     */
    public void registerPlugin(PluginInfo info) {
        Logger2.info("SFSDK", "Start registering new " + info.getType() + " type plugin: " + info.getName());
        String type = info.getType();
        switch (type) {
            case "login":
                LocalStore.getInstance().registerPlugin(info);
                break;
            case "payment":
                com.sf.sdk.base.PaymentManager.getInstance().registerPlugin(info);
                break;
            case "analytics":
                AnalyticsManager.getInstance().registerPlugin(info);
                break;
        }
    }

    /**
     * All three manager getters create their object on the first call, without locking, and return
     * that same object afterwards.
     */
    public LocalStore getLoginManager() {
        if (loginManager == null) {
            loginManager = new LocalStore();
        }
        return loginManager;
    }

    public com.sf.sdk.base.PaymentManager getPaymentManager() {
        if (paymentManager == null) {
            paymentManager = new com.sf.sdk.base.PaymentManager();
        }
        return paymentManager;
    }

    /**
     * AnalyticsManager.getInstance delegates here, so this object receives every analytics
     * registration.
     */
    public AnalyticsManager getAnalyticsManager() {
        if (analyticsManager == null) {
            analyticsManager = new AnalyticsManager();
        }
        return analyticsManager;
    }

    /**
     * Deferred inits run in the order they were added, and each one that ran is removed. If one
     * throws, it and the rest stay in the list for the next call, so no task runs twice.
     */
    public void runDelayedTasks() {
        try {
            if (!delayedTasks.isEmpty()) {
                Iterator iterator = delayedTasks.iterator();
                while (iterator.hasNext()) {
                    Runnable runnable = (Runnable) iterator.next();
                    runnable.run();
                    iterator.remove();
                }
                delayedTasks.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
