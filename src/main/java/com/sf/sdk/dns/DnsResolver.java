package com.sf.sdk.dns;

import com.sf.sdk.app2.SdkSettings;
import com.sf.sdk.model.DomainConfig;

/**
 * Host-to-IP lookup used after the system DNS failed: the IP the current domain config gives for
 * the host.
 */
public class DnsResolver {

    private static final DnsResolver instance = new DnsResolver();

    public static DnsResolver getInstance() {
        return instance;
    }

    /**
     * Returns null when the config has no IP for the host.
     */
    public String resolve(String host) {
        DomainConfig config = SdkSettings.getInstance().getDomainConfig();
        return config == null ? null : config.getDnsIp(host);
    }
}
