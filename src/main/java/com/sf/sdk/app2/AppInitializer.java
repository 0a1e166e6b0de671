/*
 * Starts the SDK from the Android application's lifecycle, doing most work only in the app's main
 * process, which is found by comparing the current process name with the package name. attach
 * starts logging and the core service from the base context. init stores the Application that
 * getApplication later returns and initialises the platform; in the main process it also loads
 * analytics plugins and initialises device IDs in the background.
 */
package com.sf.sdk.app2;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.sf.sdk.http.SdkCore;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.util.DeviceIds;
import com.sf.sdk.platform2.SFPlatformImpl;
import com.sf.sdk.platform2.ThreadHelper;
import com.sf.sdk.plugin.PluginManager;

import java.util.List;

public class AppInitializer {
    private static Application application;

    /**
     * If the lookup throws, the process is treated as main; if no running process has this pid,
     * the empty name fails the match and the process is treated as secondary.
     */
    private static boolean isMainProcess(Context context) {
        boolean mainProcess = true;
        try {
            mainProcess = context.getPackageName().equals(getProcessName(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mainProcess;
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Runs the same main-process check as attach, but calls start() without the flag that attach
     * passes.
     */
    public static void initMainProcess(Application app) {
        boolean mainProcess = isMainProcess(app);
        if (mainProcess) {
            Logger2.init();
            SdkCore.getInstance().start();
        }
    }

    /**
     * 方法作用： 获取进程名
     */
    private static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();
        // There is no break, so if more than one entry had this pid, the last one's name is
        // returned.
        for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    public static void init(Application app) {
        application = app;
        // This must run before getApplication() is used. SdkSettings.getResourceConfig builds
        // ResourceConfig from that Application.
        SFPlatformImpl.getInstance2().init(app);

        boolean mainProcess = isMainProcess(app);

        if (mainProcess) {
            Logger2.info("SFSDK", "Start loading plugins.");

            // 插件
            PluginManager.getInstance().initAnalyticsPlugins(application);

            // Device IDs are initialised off the calling thread, so init can return before that
            // work finishes.
            ThreadHelper.runOnWorkerPool(new Runnable() {
                @Override
                public void run() {
                    DeviceIds.init(app);
                }
            });

        }
    }

    public static void onConfigurationChanged(Configuration newConfig) {

    }

    public static void attach(Context base) {
        boolean mainProcess = isMainProcess(base);
        if (mainProcess) {
            Logger2.init(base);
            SdkCore.getInstance().start(true);
        }
    }
}
