/* Stand-in for ThinkingData's TDConfig: the project (app id) and receiver URL an SDK instance reports to. */
package cn.thinkingdata.analytics;

import android.content.Context;

public class TDConfig {
    private final Context context;
    private final String appId;
    private final String serverUrl;

    private TDConfig(Context context, String appId, String serverUrl) {
        this.context = context;
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl) {
        return new TDConfig(context.getApplicationContext(), appId, serverUrl);
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }
}
