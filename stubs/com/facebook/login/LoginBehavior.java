// Stand-in for the com.facebook SDK's choice of how login is shown.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
