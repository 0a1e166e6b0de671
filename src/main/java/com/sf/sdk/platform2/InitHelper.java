package com.sf.sdk.platform2;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.sf.sdk.analytics.AnalyticsManager;
import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.config2.LoginConfig;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.dialog.MessageDialog;
import com.sf.sdk.failover.FailoverHandler;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.model.DomainConfig;
import com.sf.sdk.util.LocalStorage;
import com.sf.sdk.util.ResourceUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Init support for SFPlatformImpl: the stored domain and init configs, the game-server failover
 * answers taken from the domain config, and the small dialogs and events around init.
 */
public class InitHelper {

    private static final String INIT_CONFIG_KEY = "sf.init.config";
    private static final String PRIVACY_KEY = "sf.privacy.agreed";

    /**
     * The config stored by the last domain request, else the one bundled in
     * R.string.sf_sdk_domain_config; null when neither is valid.
     */
    public static DomainConfig loadDomainConfig() {
        DomainConfig config = DomainConfig.parse(LocalStorage.getString(FailoverHandler.STORAGE_KEY, null));
        if (config != null && config.isValid()) {
            return config;
        }
        config = DomainConfig.parse(SdkSettings.getInstance().getResourceConfig().getDomainConfig());
        return config != null && config.isValid() ? config : null;
    }

    /**
     * The init config saved by the last successful /user/init, else the one bundled in
     * R.string.sf_sdk_init_config; null when there is none.
     */
    public static LoginConfig loadInitConfig() {
        String text = LocalStorage.getString(INIT_CONFIG_KEY, null);
        if (TextUtils.isEmpty(text)) {
            text = SdkSettings.getInstance().getResourceConfig().getInitConfig();
        }
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new LoginConfig(new JSONObject(text));
        } catch (Exception e) {
            Logger2.error("SFSDK", "The stored init config can not be read: " + e);
            return null;
        }
    }

    public static void saveInitConfig(LoginConfig config) {
        try {
            LocalStorage.putString(INIT_CONFIG_KEY, config.toJson().toString());
        } catch (Exception e) {
            Logger2.error("SFSDK", "Save init config failed: " + e);
        }
    }

    /**
     * Init started without a network.
     */
    public static void reportNetworkError() {
        Logger2.warn("SFSDK", "Sdk init started without network.");
        AnalyticsManager.getInstance().notifyInternalError("init without network");
    }

    /**
     * When the init config turns the protocol prompt on (protocolState 1), asks once for consent to
     * the user agreement and privacy policy. The answer is kept, so the prompt is not shown again
     * after it was accepted.
     */
    public static void checkPrivacy(final Activity activity) {
        LoginConfig config = SdkSettings.getInstance().getConfigValue();
        if (activity == null || config == null || config.getProtocolState() != 1
                || LocalStorage.getLong(PRIVACY_KEY, 0L) > 0) {
            return;
        }
        String message = String.format(ResourceUtil.getString(activity, "R.string.sf_privacy_content"),
                SdkSettings.getInstance().getPrivacyUrl(), SdkSettings.getInstance().getAgreementUrl());
        MessageDialog dialog = new MessageDialog(activity,
                ResourceUtil.getString(activity, "R.string.sf_privacy_title"), message);
        dialog.setCallback(new MessageDialog.PaymentDialogCallback() {
            @Override
            public void onConfirm() {
                LocalStorage.putLong(PRIVACY_KEY, System.currentTimeMillis());
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * Warns a visitor that switching away may lose the guest account; confirm runs onConfirm.
     */
    public static void showVisitorDialog(Activity activity, final Runnable onConfirm) {
        MessageDialog dialog = new MessageDialog(activity,
                ResourceUtil.getString(activity, "R.string.sf_visitor_switch_title"),
                ResourceUtil.getString(activity, "R.string.sf_visitor_switch_tips"));
        dialog.setCallback(new MessageDialog.PaymentDialogCallback() {
            @Override
            public void onConfirm() {
                onConfirm.run();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    /**
     * Role types 1 create, 2 enter the game, 3 level up and 4 exit become the matching role event;
     * other types send none.
     */
    public static void reportRoleEvent(SFRoleData roleData) {
        String event;
        switch (roleData.getType()) {
            case 1:
                event = "create_role";
                break;
            case 2:
                event = "enter_game";
                break;
            case 3:
                event = "level_up";
                break;
            case 4:
                event = "exit_game";
                break;
            default:
                return;
        }
        AnalyticsManager.getInstance().notifyRoleEvent(event, roleData);
    }

    /**
     * The last four characters of a token, the whole of a shorter one, "" for null.
     */
    public static String lastFourChars(String token) {
        if (token == null) {
            return "";
        }
        return token.length() <= 4 ? token : token.substring(token.length() - 4);
    }

    /**
     * Game-server IPs to use after an SSL error; never null.
     */
    public static List<String> getSslErrorIps() {
        DomainConfig config = SdkSettings.getInstance().getDomainConfig();
        return config == null ? new ArrayList<String>() : new ArrayList<>(config.getSslErrorIps());
    }

    /**
     * Game-server IPs to use when the host is unknown; never null.
     */
    public static List<String> getUnknownHostIps() {
        DomainConfig config = SdkSettings.getInstance().getDomainConfig();
        return config == null ? new ArrayList<String>() : new ArrayList<>(config.getUnknownHostIps());
    }

    /**
     * Another game-server domain than the one given (a domain or a URL); the given value when
     * the config has no other.
     */
    public static String pickGameDomain(String url) {
        DomainConfig config = SdkSettings.getInstance().getDomainConfig();
        return pickOther(config == null ? null : config.getGameDomains(), url);
    }

    /**
     * Another static-resource domain than the one given; the given value when there is no other.
     */
    public static String pickStaticDomain(String domain) {
        DomainConfig config = SdkSettings.getInstance().getDomainConfig();
        return pickOther(config == null ? null : config.getStaticDomains(), domain);
    }

    private static String pickOther(List<String> domains, String current) {
        if (domains == null || domains.isEmpty()) {
            return current;
        }
        String host = current;
        if (current != null && current.contains("://")) {
            host = Uri.parse(current).getHost();
        }
        for (String domain : domains) {
            if (!domain.equals(host)) {
                return domain;
            }
        }
        return current;
    }
}
