// Stand-in for the com.facebook SDK's message dialog. Links can always be shared; photos only
// when its messenger app (com.facebook.orca) is installed.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareModel;
import com.facebook.share.model.SharePhotoContent;

public class MessageDialog extends FacebookDialogBase<ShareModel, Sharer.Result> {
    public MessageDialog(Activity activity) {
        super(activity, FacebookActivity.REQUEST_MESSAGE);
    }

    public static boolean canShow(Class<? extends ShareModel> contentType) {
        return !SharePhotoContent.class.isAssignableFrom(contentType) || isInstalled("com.facebook.orca");
    }

    @Override
    protected Sharer.Result result(Intent data) {
        return new Sharer.Result();
    }
}
