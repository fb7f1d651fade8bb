// Stand-in for the com.facebook SDK's app invite content.
package com.facebook.share.model;

import android.os.Bundle;

import com.facebook.FacebookActivity;

/**
 * Unlike the SDK's class, it has no getApplinkUrl or getPreviewImageUrl getters.
 */
public final class AppInviteContent extends ShareModel {
    private AppInviteContent(Bundle extras) {
        super(extras);
    }

    public static class Builder {
        private final Bundle extras = new Bundle();

        public Builder setApplinkUrl(String url) {
            extras.putString(FacebookActivity.EXTRA_APPLINK_URL, url);
            return this;
        }

        public Builder setPreviewImageUrl(String url) {
            extras.putString(FacebookActivity.EXTRA_PREVIEW_IMAGE_URL, url);
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(extras);
        }
    }
}
