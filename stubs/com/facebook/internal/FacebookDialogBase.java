// Stand-in for the com.facebook SDK's dialog base: show starts the SDK's activity for result from
// the given activity with the content as extras; the answer goes to the callback registered for the
// dialog's request code.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareModel;

public abstract class FacebookDialogBase<CONTENT extends ShareModel, RESULT> {
    private final Activity activity;
    private final int requestCode;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        callbackManager.register(requestCode, callback, new CallbackManager.ResultReader<RESULT>() {
            @Override
            public RESULT read(Intent data) {
                return result(data);
            }
        });
    }

    public void show(CONTENT content) {
        FacebookActivity.start(activity, requestCode, content.getExtras());
    }

    protected abstract RESULT result(Intent data);

    protected static boolean isInstalled(String packageName) {
        try {
            FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
