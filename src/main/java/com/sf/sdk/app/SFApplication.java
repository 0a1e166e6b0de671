/*
 * Application subclass that runs the SDK's app-level setup by forwarding each lifecycle callback
 * to AppInitializer, each one after the matching superclass call. Because the base context is
 * passed on in attachBaseContext, that setup starts before onCreate runs.
 */
package com.sf.sdk.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.sf.sdk.app2.AppInitializer;

public class SFApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppInitializer.attach(base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppInitializer.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Forwards to initMainProcess with this application, as onCreate does with init.
        AppInitializer.initMainProcess(this);
    }
}
