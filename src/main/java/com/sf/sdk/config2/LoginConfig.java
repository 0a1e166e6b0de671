/*
 * Turns the server's init JSON object into login, payment, protocol, community-link, Google and
 * version settings, and toJson writes them back under the same keys. The constructor reads every
 * value once. Keys read with get* (loginState, emailLoginState, socialLoginState,
 * socialLoginTypes, payState, and the four fields of a present "version" object) throw
 * JSONException when missing. The others fall back to the opt* defaults: 0, 0.0 or "". The nested
 * VersionInfo and CommunityLinks holders are filled only from this class: VersionInfo in the
 * constructor, and CommunityLinks lazily in getCommunityLinks from the five community URL fields.
 */
package com.sf.sdk.config2;

import android.text.TextUtils;

import com.sf.sdk.app2.AppInitializer;
import com.sf.sdk.login.AppInfo;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login configuration parsed from JSON.
 *
 * Contains platform switches, login types, payment config,
 * protocol URLs, and version info.
 */
public class LoginConfig {

    private int stage;
    private int loginMode;
    private int loginState;
    private int emailLoginState;
    private int socialLoginState;
    /**
     * Null when the JSON string is empty. Otherwise it is the fixed-size list that Arrays.asList
     * returns, so adding or removing elements throws.
     */
    private List socialLoginTypes;
    private int payState;
    private int protocolState;
    private String userProtocolUrl;
    private String privacyProtocolUrl;
    private String riskUrl;
    private String customerServiceBaseUrl;
    private String customerServiceJumpUrl;
    /**
     * Null until the first getCommunityLinks call builds it. After that the same instance is
     * returned.
     */
    private CommunityLinks communityLinks;

    private String communityLineUrl;
    private String communityDiscordUrl;
    private String communityFacebookUrl;
    private String communityInsUrl;
    private String communityTwitterUrl;
    private String ipAddress;
    private String googleProductId;
    private String googleWebClientId;
    private double googleStoreScore;
    private VersionInfo versionInfo;
    /**
     * Stays null when the key is absent, and also when its value is not a JSON object.
     */
    private JSONObject gameFunctionSwitch;

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    /**
     * Unlike loginMode and protocolState, which default to 0, the three login states and payState
     * are required. If any of them is missing or is not numeric, construction fails with
     * JSONException.
     */
    public LoginConfig(JSONObject initObj) throws JSONException {
        this.loginMode = initObj.optInt("loginMode");
        this.loginState = initObj.getInt("loginState");
        this.emailLoginState = initObj.getInt("emailLoginState");
        this.socialLoginState = initObj.getInt("socialLoginState");
        // getString throws when the key is missing, but an empty value only skips the split.
        // Example: "1,2,5" becomes ["1","2","5"]. Parts are not trimmed, so "1, 2" yields " 2".
        String socialLoginTypes = initObj.getString("socialLoginTypes");
        if(!TextUtils.isEmpty(socialLoginTypes)){
            this.socialLoginTypes = Arrays.asList(socialLoginTypes.split(","));
        }
        this.payState = initObj.getInt("payState");
        this.protocolState = initObj.optInt("protocolState");
        userProtocolUrl = initObj.optString("userProtocolUrl");
        privacyProtocolUrl = initObj.optString("privacyProtocolUrl");
        // The JSON key is "riskURL", and toJson writes the same spelling.
        riskUrl = initObj.optString("riskURL");
        customerServiceBaseUrl = initObj.optString("customerServiceBaseUrl");
        customerServiceJumpUrl = initObj.optString("customerServiceJumpUrl");

        communityLineUrl = initObj.optString("communityLINE");
        communityDiscordUrl = initObj.optString("communityDiscord");
        communityFacebookUrl = initObj.optString("communityFacebook");
        communityInsUrl = initObj.optString("communityINS");
        communityTwitterUrl = initObj.optString("communityTwitter");

        ipAddress = initObj.optString("ipAddress");
        googleProductId = initObj.optString("googleProductID");
        googleWebClientId = initObj.optString("googleWebClientId");
        // When the key is absent or not numeric, the value is 0.
        googleStoreScore = initObj.optDouble("googleStoreScore",0);

        // If "version" is present but is not an object, or lacks any of its four inner keys, the
        // whole constructor throws and no LoginConfig is created.
        if (initObj.has("version")) {
            JSONObject versionObj = initObj.getJSONObject("version");
            versionInfo = new VersionInfo();
            versionInfo.versionCode = versionObj.getInt("versionCode");
            versionInfo.versionName = versionObj.getString("versionName");
            versionInfo.url = versionObj.getString("url");
            versionInfo.forceUpdate = versionObj.getInt("forceUpdate");
        }
        // Parse game function switches
        if (initObj.has("gameFunctionSwitch")) {
            // optJSONObject returns null for a non-object value, so the field can stay null even
            // when the key exists.
            gameFunctionSwitch = initObj.optJSONObject("gameFunctionSwitch");
        }
    }

    /**
     * The five URLs are copied once, on the first call, and the cached holder is returned
     * afterwards. Empty URLs from missing keys are copied as "".
     */
    public CommunityLinks getCommunityLinks() {
        if (communityLinks == null) {
            communityLinks = new CommunityLinks();
            communityLinks.setLineUrl(communityLineUrl);
            communityLinks.setDiscordUrl(communityDiscordUrl);
            communityLinks.setFacebookUrl(communityFacebookUrl);
            communityLinks.setInstagramUrl(communityInsUrl);
            communityLinks.setTwitterUrl(communityTwitterUrl);
        }
        return communityLinks;
    }

    public String getCustomerServiceBaseUrl() {
        return customerServiceBaseUrl;
    }

    public String getCustomerServiceJumpUrl() {
        return customerServiceJumpUrl;
    }

    public int getEmailLoginState() {
        return emailLoginState;
    }

    public JSONObject getGameFunctionSwitch() {
        return gameFunctionSwitch;
    }

    public double getGoogleStoreScore() {
        return googleStoreScore;
    }

    public String getGoogleWebClientId() {
        return googleWebClientId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public int getLoginState() {
        return loginState;
    }

    public int getPayState() {
        return payState;
    }

    public String getPrivacyProtocolUrl() {
        return privacyProtocolUrl;
    }

    public int getProtocolState() {
        return protocolState;
    }

    public int getSocialLoginState() {
        return socialLoginState;
    }

    public List getSocialLoginTypes() {
        return socialLoginTypes;
    }

    public String getUserProtocolUrl() {
        return userProtocolUrl;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    /**
     * Its private fields are assigned directly by the enclosing LoginConfig constructor. This type
     * has no setters.
     */
    public static final class VersionInfo {

        private int versionCode;

        private String versionName;

        private String url;

        private int forceUpdate;

        public String getVersionName() {
            return versionName;
        }

        public boolean isForceUpdate() {
            // Only the value 1 forces an update. 0, 2 or any other number reads as false.
            return forceUpdate == 1;
        }

        public String getUrl() {
            return url;
        }

        public int getVersionCode() {
            return versionCode;
        }
    }
    /**
     * Uses the constructor's key names. stage is not written. socialLoginTypes is left out when
     * the list is null. The "version" and "gameFunctionSwitch" entries are added only when those
     * fields were parsed.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.putOpt("loginMode", loginMode);
        jsonObject.putOpt("loginState", loginState);
        jsonObject.putOpt("emailLoginState", emailLoginState);
        jsonObject.putOpt("socialLoginState", socialLoginState);
        if(socialLoginTypes != null) {
            // Joining with "," reverses the constructor's split. Example: ["1","2","5"] becomes
            // "1,2,5".
            jsonObject.putOpt("socialLoginTypes", TextUtils.join(",", socialLoginTypes));
        }
        jsonObject.putOpt("payState", payState);
        jsonObject.putOpt("protocolState", protocolState);
        jsonObject.putOpt("userProtocolUrl", userProtocolUrl);
        jsonObject.putOpt("privacyProtocolUrl", privacyProtocolUrl);
        jsonObject.putOpt("riskURL", riskUrl);
        jsonObject.putOpt("customerServiceBaseUrl", customerServiceBaseUrl);
        jsonObject.putOpt("customerServiceJumpUrl", customerServiceJumpUrl);
        jsonObject.putOpt("communityLINE", communityLineUrl);
        jsonObject.putOpt("communityDiscord", communityDiscordUrl);
        jsonObject.putOpt("communityFacebook", communityFacebookUrl);
        jsonObject.putOpt("communityINS", communityInsUrl);
        jsonObject.putOpt("communityTwitter", communityTwitterUrl);
        jsonObject.putOpt("ipAddress", ipAddress);
        jsonObject.putOpt("googleProductID", googleProductId);
        jsonObject.putOpt("googleWebClientId", googleWebClientId);
        jsonObject.putOpt("googleStoreScore", googleStoreScore);
        
        if (versionInfo != null) {
            JSONObject versionObj = new JSONObject();
            versionObj.putOpt("versionCode", versionInfo.versionCode);
            versionObj.putOpt("versionName", versionInfo.versionName);
            versionObj.putOpt("url", versionInfo.url);
            versionObj.putOpt("forceUpdate", versionInfo.forceUpdate);
            jsonObject.putOpt("version", versionObj);
        }
        
        if (gameFunctionSwitch != null) {
            jsonObject.putOpt("gameFunctionSwitch", gameFunctionSwitch);
        }
        return jsonObject;
    }
    /**
     * Plain holder for five community URLs. getLinkByPlatform picks one of them by platform name.
     */
    public static final class CommunityLinks {
        private String lineUrl;

        private String discordUrl;

        private String facebookUrl;

        private String instagramUrl;

        private String twitterUrl;

        public String getDiscordUrl() {
            return discordUrl;
        }

        public String getFacebookUrl() {
            return facebookUrl;
        }

        public String getInstagramUrl() {
            return instagramUrl;
        }

        public String getLineUrl() {
            return lineUrl;
        }

        public String getTwitterUrl() {
            return twitterUrl;
        }

        /**
         * Each URL counts only if it is non-null and non-empty. A config whose community keys were
         * all missing therefore has no link, because they were parsed as "".
         */
        public boolean hasAnyLink() {
            return !TextUtils.isEmpty(lineUrl)
                    || !TextUtils.isEmpty(discordUrl)
                    || !TextUtils.isEmpty(facebookUrl)
                    || !TextUtils.isEmpty(instagramUrl)
                    || !TextUtils.isEmpty(twitterUrl);
        }

        public void setDiscordUrl(String url) {
            this.discordUrl = url;
        }

        public void setFacebookUrl(String url) {
            this.facebookUrl = url;
        }

        public void setInstagramUrl(String url) {
            this.instagramUrl = url;
        }

        public void setLineUrl(String url) {
            this.lineUrl = url;
        }

        public void setTwitterUrl(String url) {
            this.twitterUrl = url;
        }

        /**
         * Matches exact lowercase names. An unknown name throws IllegalStateException, and a null
         * name throws NullPointerException from the string switch. Only the Facebook URL is passed
         * through AppInfo.resolveFacebookUrl with the application context. The other four are
         * returned as stored.
         */
        public String getLinkByPlatform(String platformName) {
            switch (platformName) {
                case "facebook":
                    return AppInfo.resolveFacebookUrl(AppInitializer.getApplication(), facebookUrl);
                case "twitter":
                    return twitterUrl;
                case "line":
                    return lineUrl;
                case "discord":
                    return discordUrl;
                case "instagram":
                    return instagramUrl;
                default:
                    throw new IllegalStateException("Unexpected value: " + platformName);
            }
        }
    }

}
