// Stand-in for the com.facebook SDK's link share content.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookActivity;

/**
 * Has no getters such as getContentUrl, unlike the SDK's class; fields live only as extras.
 */
public final class ShareLinkContent extends ShareModel {
    private ShareLinkContent(Bundle extras) {
        super(extras);
    }

    public static class Builder {
        private final Bundle extras = new Bundle();

        public Builder setContentTitle(String title) {
            extras.putString(FacebookActivity.EXTRA_CONTENT_TITLE, title);
            return this;
        }

        public Builder setContentDescription(String description) {
            extras.putString(FacebookActivity.EXTRA_CONTENT_DESCRIPTION, description);
            return this;
        }

        public Builder setContentUrl(Uri url) {
            extras.putParcelable(FacebookActivity.EXTRA_CONTENT_URL, url);
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(extras);
        }
    }
}
