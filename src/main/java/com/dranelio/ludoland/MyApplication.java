/*
 * Application class that runs MultiDex.install right after the base context is attached. At
 * creation it calls the DexBridge hook before the superclass onCreate, and only then publishes
 * itself in inst. Finally it sets the platform SDK debug mode from BuildConfig.DEBUG.
 */
package com.dranelio.ludoland;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.sf.sdk.SFPlatform;
import com.sf.sdk.app.SFApplication;

public class MyApplication extends SFApplication {
    public static MyApplication inst;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/dranelio/ludoland/MyApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        inst = this;

        SFPlatform.getInstance().setDebugMode(BuildConfig.DEBUG);

    }
}
