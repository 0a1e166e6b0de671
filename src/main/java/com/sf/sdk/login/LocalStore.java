package com.sf.sdk.login;

import android.app.Activity;

import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.app2.AppInitializer;
import com.sf.sdk.common.constants.ErrorCode;
import com.sf.sdk.host.ActivityHost;
import com.sf.sdk.log.Logger2;
import com.sf.sdk.model.LoginRequest;
import com.sf.sdk.platform2.ThreadHelper;
import com.sf.sdk.plugin.PluginInfo;
import com.sf.sdk.plugin.PluginManager;
import com.sf.sdk.util.ResourceUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The login manager: keeps the registered login channels by account type, runs a channel login for
 * a caller and hands the channel's result to that caller. The last result of each type is kept for
 * queryProfile until clear().
 */
public class LocalStore {
    private final Map<Integer, BaseLoginChannel> channels = new HashMap<>();
    // Channel results may arrive on another thread.
    private final Map<Integer, SFRequestResultListener<LoginRequest>> pending = Collections.synchronizedMap(new HashMap<>());
    private final Map<Integer, LoginRequest> profiles = Collections.synchronizedMap(new HashMap<>());

    public LocalStore() {
    }

    /**
     * The instance PluginManager holds.
     */
    public static LocalStore getInstance() {
        return PluginManager.getInstance().getLoginManager();
    }

    public void registerPlugin(PluginInfo info) {
        if (info.getPlugin() instanceof BaseLoginChannel) {
            BaseLoginChannel channel = (BaseLoginChannel) info.getPlugin();
            channels.put(channel.getAccountType(), channel);
        }
    }

    /**
     * Runs the channel login of the given type; its result goes to the listener. A type with no
     * enabled channel fails at once.
     */
    public void authorize(ActivityHost host, int type, SFRequestResultListener<LoginRequest> listener) {
        BaseLoginChannel channel = channels.get(type);
        if (channel == null || !channel.isEnabled()) {
            Logger2.error("SFSDK", "No login channel for account type " + type);
            if (listener != null) {
                Activity activity = host == null ? null : host.getActivity();
                listener.onFailed(ErrorCode.PLATFORM_LOGIN_FAILED, ResourceUtil.getString(activity != null ? activity
                        : AppInitializer.getApplication(), "R.string.sf_error_login_failed"));
            }
            return;
        }
        pending.put(type, listener);
        channel.login(host);
    }

    /**
     * Answers from the last channel result of that type, else runs the channel login.
     */
    public void queryProfile(ActivityHost host, int type, SFRequestResultListener<LoginRequest> listener) {
        LoginRequest profile = profiles.get(type);
        if (profile != null) {
            listener.onSuccess(profile);
        } else {
            authorize(host, type, listener);
        }
    }

    /**
     * On logout: drops the kept results and any waiting caller.
     */
    public void clear() {
        profiles.clear();
        pending.clear();
    }

    public void notifySuccess(final int type, final LoginRequest request) {
        profiles.put(type, request);
        final SFRequestResultListener<LoginRequest> listener = pending.remove(type);
        if (listener != null) {
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(request);
                }
            });
        }
    }

    public void put(int type, LoginRequest request) {
        notifySuccess(type, request);
    }

    public void login(int type, LoginRequest request) {
        notifySuccess(type, request);
    }

    public void notifyFailure(int type, final int code, final String message) {
        final SFRequestResultListener<LoginRequest> listener = pending.remove(type);
        if (listener != null) {
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFailed(code, message);
                }
            });
        }
    }

    public void fail(int type, int code, String message) {
        notifyFailure(type, code, message);
    }

    public void onLoginFailed(int type, int code, String message) {
        notifyFailure(type, code, message);
    }
}
