// Stand-in for the com.facebook SDK's share dialog. Links can always be shared; photos only
// when its app (com.facebook.katana) is installed.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareModel;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog extends FacebookDialogBase<ShareModel, Sharer.Result> {
    public ShareDialog(Activity activity) {
        super(activity, FacebookActivity.REQUEST_SHARE);
    }

    public static boolean canShow(Class<? extends ShareModel> contentType) {
        return !SharePhotoContent.class.isAssignableFrom(contentType) || isInstalled("com.facebook.katana");
    }

    @Override
    protected Sharer.Result result(Intent data) {
        return new Sharer.Result();
    }
}
