// Stand-in for the com.facebook SDK's photo share content: the photos' bitmaps.
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.FacebookActivity;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareModel {
    private SharePhotoContent(Bundle extras) {
        super(extras);
    }

    public static class Builder {
        private final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

        /**
         * A null list throws a NullPointerException in this stub, unlike the SDK, which skips a
         * null list.
         */
        public Builder addPhotos(List<SharePhoto> photos) {
            for (SharePhoto photo : photos) {
                bitmaps.add(photo.bitmap);
            }
            return this;
        }

        public SharePhotoContent build() {
            Bundle extras = new Bundle();
            extras.putParcelableArrayList(FacebookActivity.EXTRA_PHOTOS, bitmaps);
            return new SharePhotoContent(extras);
        }
    }
}
