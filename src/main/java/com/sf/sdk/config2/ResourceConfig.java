/*
 * Reads twelve SDK settings from the app's string resources through ResourceUtil.getString, using
 * the "R.string.<name>" form, and exposes them through getters. The settings are application and
 * platform IDs, orientation, event prefix, init and domain config strings, and analytics keys. All
 * values are read once, in the constructor, and the class has no setters. Picking up changed
 * resources takes a new instance.
 */
package com.sf.sdk.config2;

import android.content.Context;

import com.sf.sdk.util.ResourceUtil;

/**
 * Resource configuration read from string resources.
 * Contains application IDs, event prefixes, initialization config, and analytics configuration.
 */
public final class ResourceConfig {

    /**
     * The context is used only during construction and is not kept. The fields below have no
     * initializers, so their position after the constructor does not overwrite these assignments.
     */
    public ResourceConfig(Context context) {
        this.appId = ResourceUtil.getString(context, "R.string.sf_sdk_app_id");
        this.appKey = ResourceUtil.getString(context, "R.string.sf_sdk_app_key");
        this.appOrientation = ResourceUtil.getString(context, "R.string.sf_sdk_app_orientation");
        this.eventPrefix = ResourceUtil.getString(context, "R.string.sf_sdk_event_prefix");
        this.initConfig = ResourceUtil.getString(context, "R.string.sf_sdk_init_config");
        this.domainConfig = ResourceUtil.getString(context, "R.string.sf_sdk_domain_config");
        this.domainDetail = ResourceUtil.getString(context, "R.string.sf_sdk_domain_detail");
        this.platformId = ResourceUtil.getString(context, "R.string.sf_platform_id");
        this.platformName = ResourceUtil.getString(context, "R.string.sf_platform_name");
        // The last three values are analytics settings. They are stored as plain strings, with no
        // validation here.
        this.appsflyerDevKey = ResourceUtil.getString(context, "R.string.sf_appsflyer_dev_key");
        this.thinkingDataAppId = ResourceUtil.getString(context, "R.string.sf_thinkingdata_app_id");
        this.thinkingDataServerUrl = ResourceUtil.getString(context, "R.string.sf_thinkingdata_server_url");
    }

    private String appId;
    private String appKey;
    private String appOrientation;
    private String eventPrefix;
    private String initConfig;
    private String domainConfig;
    private String domainDetail;
    private String platformId;
    private String platformName;
    private String appsflyerDevKey;
    private String thinkingDataAppId;
    private String thinkingDataServerUrl;

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppOrientation() {
        return appOrientation;
    }

    public String getAppsflyerDevKey() {
        return appsflyerDevKey;
    }

    public String getDomainConfig() {
        return domainConfig;
    }

    public String getDomainDetail() {
        return domainDetail;
    }

    public String getEventPrefix() {
        return eventPrefix;
    }

    public String getInitConfig() {
        return initConfig;
    }

    public String getPlatformId() {
        return platformId;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getThinkingDataAppId() {
        return thinkingDataAppId;
    }

    public String getThinkingDataServerUrl() {
        return thinkingDataServerUrl;
    }

}
