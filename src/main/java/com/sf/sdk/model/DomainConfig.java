package com.sf.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SDK domain config: the SDK server's base URLs (the provider) and the game server's failover
 * data. JSON keys: apiUrl, retryUrl, mixUrl, customerUrl (see SdkProvider), and the lists
 * sslErrorIps, unknownHostIps, gameDomains, staticDomains, and the object dns {host: ip}.
 */
public class DomainConfig {

    private final SdkProvider provider;
    private final List<String> sslErrorIps;
    private final List<String> unknownHostIps;
    private final List<String> gameDomains;
    private final List<String> staticDomains;
    private final JSONObject dns;

    public DomainConfig(JSONObject json) {
        provider = new SdkProvider(json);
        sslErrorIps = toList(json.optJSONArray("sslErrorIps"));
        unknownHostIps = toList(json.optJSONArray("unknownHostIps"));
        gameDomains = toList(json.optJSONArray("gameDomains"));
        staticDomains = toList(json.optJSONArray("staticDomains"));
        JSONObject hosts = json.optJSONObject("dns");
        dns = hosts == null ? new JSONObject() : hosts;
    }

    /**
     * Returns null for empty or unreadable text.
     */
    public static DomainConfig parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new DomainConfig(new JSONObject(text));
        } catch (Exception e) {
            return null;
        }
    }

    public SdkProvider getProvider() {
        return provider;
    }

    public boolean isValid() {
        return provider.isValid();
    }

    public List<String> getSslErrorIps() {
        return sslErrorIps;
    }

    public List<String> getUnknownHostIps() {
        return unknownHostIps;
    }

    public List<String> getGameDomains() {
        return gameDomains;
    }

    public List<String> getStaticDomains() {
        return staticDomains;
    }

    /**
     * The IP the config gives for a host, or null.
     */
    public String getDnsIp(String host) {
        String ip = dns.optString(host, "");
        return ip.isEmpty() ? null : ip;
    }

    private static List<String> toList(JSONArray array) {
        if (array == null) {
            return Collections.emptyList();
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            String value = array.optString(i, "");
            if (!value.isEmpty()) {
                list.add(value);
            }
        }
        return Collections.unmodifiableList(list);
    }
}
