/*
 * Stand-in for the Facebook SDK's AccessToken: a user token made locally by the login stand-in.
 */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;
    private final Date dataAccessExpires;

    public AccessToken(String token, String applicationId, String userId, Collection<String> permissions,
                       Date expires, Date dataAccessExpires) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = permissions == null ? Collections.<String>emptySet() : new HashSet<>(permissions);
        this.expires = expires;
        this.dataAccessExpires = dataAccessExpires;
    }

    /** The current token, or null when nobody is logged in. */
    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /** The token string. */
    public String getToken() {
        return token;
    }

    /** The user id. */
    public String getUserId() {
        return userId;
    }

    /** Whether the token has expired. */
    public boolean isExpired() {
        return new Date().after(expires);
    }

    /** Whether data access has expired. */
    public boolean isDataAccessExpired() {
        return new Date().after(dataAccessExpires);
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + " userId:" + userId + " permissions:" + permissions + "}";
    }
}
