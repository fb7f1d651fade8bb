// Stand-in for the com.facebook SDK's access token: user id, token, expiry and declined
// permissions; the current token is kept in memory.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> declinedPermissions;
    private final Date expires;

    /**
     * Unlike the SDK, whose constructor rejects a null or empty token or user id, this stub takes
     * them as given; a null expiry throws NullPointerException here.
     */
    public AccessToken(String token, String userId, Collection<String> declinedPermissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.declinedPermissions = declinedPermissions == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<String>(declinedPermissions));
        this.expires = new Date(expires.getTime());
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Date getExpires() {
        return new Date(expires.getTime());
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    // The token itself stays out of logs.
    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + " expires:" + expires.getTime()
                + " declined:" + declinedPermissions + "}";
    }
}
