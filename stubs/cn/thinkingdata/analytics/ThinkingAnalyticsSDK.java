/* Stand-in for ThinkingData's ThinkingAnalyticsSDK: one initialized SDK instance (TDAnalytics.sInstances). */
package cn.thinkingdata.analytics;

public class ThinkingAnalyticsSDK {
    private final TDConfig config;

    ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
    }
}
