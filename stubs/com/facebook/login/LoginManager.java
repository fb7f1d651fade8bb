// Stand-in for the com.facebook SDK's login manager: login starts the SDK's activity for result
// with what is asked; a successful answer's token becomes the current one.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    private static LoginManager instance;

    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public LoginManager setDefaultAudience(DefaultAudience audience) {
        defaultAudience = audience;
        return this;
    }

    public LoginManager setLoginBehavior(LoginBehavior behavior) {
        loginBehavior = behavior;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(FacebookActivity.REQUEST_LOGIN, callback, new CallbackManager.ResultReader<LoginResult>() {
            @Override
            public LoginResult read(Intent data) {
                String token = data.getStringExtra(FacebookActivity.EXTRA_ACCESS_TOKEN);
                String userId = data.getStringExtra(FacebookActivity.EXTRA_USER_ID);
                if (token == null || userId == null) {
                    throw new FacebookException("login answer has no access token or user id");
                }
                AccessToken accessToken = new AccessToken(token, userId,
                        data.getStringArrayListExtra(FacebookActivity.EXTRA_DECLINED_PERMISSIONS),
                        new Date(data.getLongExtra(FacebookActivity.EXTRA_EXPIRES, 0)));
                AccessToken.setCurrentAccessToken(accessToken);
                return new LoginResult(accessToken);
            }
        });
    }

    /**
     * Unlike the SDK, which throws a FacebookException when a publish permission is passed to read
     * login, this stub sends any permission unchecked; a null collection throws at the copy.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Bundle extras = new Bundle();
        extras.putStringArrayList(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        extras.putString(FacebookActivity.EXTRA_DEFAULT_AUDIENCE, defaultAudience.name());
        extras.putString(FacebookActivity.EXTRA_LOGIN_BEHAVIOR, loginBehavior.name());
        extras.putString(FacebookActivity.EXTRA_APPLICATION_ID, FacebookSdk.getApplicationId());
        FacebookActivity.start(activity, FacebookActivity.REQUEST_LOGIN, extras);
    }
}
