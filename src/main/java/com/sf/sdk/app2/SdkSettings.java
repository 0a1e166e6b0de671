/*
 * Holds the SDK's process-wide settings in one lazily created instance: init parameters, the login
 * config, the provider and domain config, the user ID and analytics data objects. Most getters
 * read the LoginConfig and fall back when it has not been set, returning false, an empty string, 0
 * or null; several also log that the config is null. The social login checks build on
 * isSocialLoginReady, so a type counts as enabled only when social login is on and its number
 * appears in the configured type list.
 */
package com.sf.sdk.app2;

import com.sf.sdk.config.AccountType;
import com.sf.sdk.config2.LoginConfig;
import com.sf.sdk.config2.ResourceConfig;
import com.sf.sdk.data.SFAppsFlyerData;
import com.sf.sdk.data.SFFirebaseData;
import com.sf.sdk.data.SFHuaWeiData;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.data.SFThinkingData;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.model.DomainConfig;
import com.sf.sdk.model.SdkManager;
import com.sf.sdk.model.SdkProvider;

public class SdkSettings {

    private LoginConfig config;
    private SdkProvider provider;
    private String appId;
    private String appKey;
    private String userId;
    private DomainConfig domainConfig;

    private ResourceConfig resourceConfig;
    private SdkManager manager;

    private SdkSettings() {

    }

    private static SdkSettings instance;

    /**
     * The instance is created on the first call and kept for the life of the process; the
     * constructor is private, so this is the only way to obtain it.
     */
    public static SdkSettings getInstance() {
        if (instance == null) {
            instance = new SdkSettings();
        }
        return instance;
    }

    //----------------外部提供的数据----------------------

    private int orientation;

    private SFHuaWeiData huaWeiData;
    private SFAppsFlyerData appsFlyerData;
    private SFFirebaseData firebaseData;
    private SFThinkingData thinkingData;


    /**
     * 判断是否启用登录界面，false 直接进入游戏
     *
     * @return true 启用 ，false 不启用
     */
    public boolean isLoginEnabled() {
        // Login is enabled only if email or social login state is 1 and the overall login state is
        // 1. For example, email 0, social 1 and login 1 gives true, while email 0 and social 0
        // gives false with a warning, whatever the login state.
        LoginConfig config = this.config;
        if (config == null) {
            Logger2.info("SFSDK", "config is null");
            return false;
        } else {
            if (config.getEmailLoginState() == 1 || config.getSocialLoginState() == 1) {
                return config.getLoginState() == 1;
            } else {
                Logger2.warn("SFSDK", "email login and social login both closed. login will be closed");
                return false;
            }
        }
    }

    /**
     * Returns true only for login mode 0; a missing config returns false.
     */
    public boolean isTermsSkipped() {
        LoginConfig config = this.config;
        if (config == null) {
            Logger2.info("SFSDK", "config is null");
            return false;
        } else {
            return config.getLoginMode() == 0;
        }
    }

    /**
     * 判断是否启用退出，false 直接退出游戏
     *
     * @return true 启用 ，false 不启用
     */
    public boolean isLogoutEnabled() {
        LoginConfig config = this.config;
        if (config == null) {
            Logger2.info("SFSDK", "config is null");
            return false;
        } else {
            return config.getPayState() == 1;
        }
    }

    /**
     * 判断是否启用消费
     *
     * @return true 启用 ，false 不启用
     */
    public boolean isPaymentEnabled() {
        LoginConfig config = this.config;
        if (config == null) {
            Logger2.info("SFSDK", "config is null");
            return false;
        } else {
            return config.getPayState() == 1;
        }
    }

    /**
     * @return boolean
     * @apiNote 第三方登录是否已开启且配置了登录类型
     */
    public boolean isSocialLoginReady() {
        // Ready needs a config, a non-null and non-empty social type list, and social login state
        // 1; an empty list turns off every social type even when the state is 1.
        return (config != null && config.getSocialLoginTypes() != null && !config.getSocialLoginTypes().isEmpty() && config.getSocialLoginState() == 1);
    }

    /**
     * @apiNote 游客
     */
    public boolean isVisitorEnabled() {
        return isSocialLoginOpen(AccountType.Visitor);
    }

    /**
     * @apiNote 邮箱本身
     */
    public boolean isEmailEnabled() {
        // Unlike the other login checks, this one neither logs nor depends on the social settings.
        LoginConfig config = this.config;
        if (config == null) {
            return false;
        } else {
            return config.getEmailLoginState() == 1;
        }
    }

    /**
     * @apiNote 谷歌
     */
    public boolean isGoogleEnabled() {
        return isSocialLoginOpen(AccountType.Google);
    }

    /**
     * @apiNote 脸书
     */
    public boolean isFacebookEnabled() {
        return isSocialLoginOpen(AccountType.Facebook);
    }

    /**
     * @apiNote 华为
     */
    public boolean isHuaWeiEnabled() {
        return isSocialLoginOpen(AccountType.HuaWei);
    }

    // 第三方登录类型列表中是否包含该账号类型
    public boolean isSocialLoginOpen(int type) {
        if (!this.isSocialLoginReady()) {
            return false;
        }
        // Types are stored as strings, so the int is converted first; HuaWei 6 matches only the
        // entry "6".
        return config.getSocialLoginTypes().contains(String.valueOf(type));
    }

    //-----------------

    public ResourceConfig getResourceConfig() {
        // Built once from whatever Application AppInitializer holds at the first call and then
        // reused; if called before AppInitializer.init, it is built with a null Application and
        // that instance is kept.
        if (this.resourceConfig == null) {
            this.resourceConfig = new ResourceConfig(AppInitializer.getApplication());
        }
        return this.resourceConfig;
    }

    public SdkManager getManager() {
        // Caches the SdkManager singleton reference after the first call.
        if (manager == null) {
            manager = SdkManager.getInstance();
        }
        return manager;
    }

    public void setAppsFlyerData(SFAppsFlyerData appsFlyerData) {
        this.appsFlyerData = appsFlyerData;
    }

    public void setConfig(LoginConfig configValue) {
        this.config = configValue;
    }

    public void setProvider(SdkProvider provider) {
        this.provider = provider;
    }

    public void setDomainConfig(DomainConfig domainConfig) {
        // The provider is overwritten from the domain config, so whichever of setProvider and
        // setDomainConfig runs last decides getProvider; a null domainConfig throws
        // NullPointerException here.
        this.provider = domainConfig.getProvider();
        this.domainConfig = domainConfig;
    }

    public void setFirebaseData(SFFirebaseData firebaseData) {
        this.firebaseData = firebaseData;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setInitParams(SFInitParams params) {
        // Copies only the app ID, key and orientation; params must be non-null.
        this.appId = params.getAppID();
        this.appKey = params.getAppKey();
        this.orientation = params.getOrientation();
    }

    public void setThinkingData(SFThinkingData thinkingData) {
        this.thinkingData = thinkingData;
    }

    public String getAgreementUrl() {
        LoginConfig config = this.config;
        if (config != null) {
            return config.getUserProtocolUrl();
        } else {
            Logger2.info("SFSDK", "config is null");
            return "";
        }
    }

    public double getGoogleStoreScore() {
        LoginConfig config = this.config;
        if (config == null) {
            return 0;
        } else {
            return config.getGoogleStoreScore();
        }
    }

    public String getGoogleWebClientId() {
        LoginConfig config = this.config;
        if (config == null) {
            // The Google web client ID falls back to an empty string without logging.
            return "";
        } else {
            return config.getGoogleWebClientId();
        }
    }

    public SFThinkingData getThinkingData() {
        return thinkingData;
    }

    public String getPrivacyUrl() {
        LoginConfig config = this.config;
        if (config != null) {
            return config.getPrivacyProtocolUrl();
        } else {
            Logger2.info("SFSDK", "config is null");
            return "";
        }
    }

    public LoginConfig.VersionInfo getVersionInfo() {
        LoginConfig config = this.config;
        // Returns null when no config is set, so callers must check before use.
        if (config == null) return null;
        return config.getVersionInfo();
    }

    public String getAppKey() {
        return appKey;
    }

    public SFAppsFlyerData getAppsFlyerData() {
        return appsFlyerData;
    }

    public Integer getChannelId() {
        LoginConfig config = this.config;
        // Returns 0 when no config is set, otherwise the config's stage value.
        if (config == null) return 0;
        return config.getStage();
    }

    public LoginConfig.CommunityLinks getCommunityLinks() {
        LoginConfig config = this.config;
        if (config == null) return null;
        return config.getCommunityLinks();
    }

    public LoginConfig getConfigValue() {
        return config;
    }

    public String getCustomerServiceBaseUrl() {
        LoginConfig config = this.config;
        if (config != null) {
            return config.getCustomerServiceBaseUrl();
        } else {
            Logger2.info("SFSDK", "config is null");
            return "";
        }
    }

    public String getCustomerServiceJumpUrl() {
        LoginConfig config = this.config;
        if (config != null) {
            return config.getCustomerServiceJumpUrl();
        } else {
            Logger2.info("SFSDK", "config is null");
            return "";
        }
    }

    public SdkProvider getProvider() {
        return provider;
    }

    public DomainConfig getDomainConfig() {
        return domainConfig;
    }

    public SFFirebaseData getFirebaseData() {
        return firebaseData;
    }

    public String getUserId() {
        return userId;
    }

    public SFHuaWeiData getHuaWeiData() {
        return huaWeiData;
    }

    public String getAppId() {
        return appId;
    }
}
