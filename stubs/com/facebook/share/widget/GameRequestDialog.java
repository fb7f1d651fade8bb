// Stand-in for the com.facebook SDK's game request dialog; it can always be shown.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public static class Result {
    }

    public GameRequestDialog(Activity activity) {
        super(activity, FacebookActivity.REQUEST_GAME_REQUEST);
    }

    public static boolean canShow() {
        return true;
    }

    @Override
    protected Result result(Intent data) {
        // An empty Result: the SDK's one has getRequestId and getRequestRecipients.
        return new Result();
    }
}
