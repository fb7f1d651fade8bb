// Stand-in for the com.facebook SDK's audience of what the app posts.
package com.facebook.login;

public enum DefaultAudience {
    FRIENDS
}
