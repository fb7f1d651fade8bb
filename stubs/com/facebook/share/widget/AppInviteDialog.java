// Stand-in for the com.facebook SDK's app invite dialog; it can always be shown.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {
    public static class Result {
    }

    public AppInviteDialog(Activity activity) {
        super(activity, FacebookActivity.REQUEST_APP_INVITE);
    }

    public static boolean canShow() {
        return true;
    }

    @Override
    protected Result result(Intent data) {
        // The Result is empty here; the SDK's Result returns data through getData.
        return new Result();
    }
}
