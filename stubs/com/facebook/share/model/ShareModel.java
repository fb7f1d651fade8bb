// Stand-in for the com.facebook SDK's share model base: what is asked, kept as the extras handed
// to the SDK's activity.
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareModel {
    private final Bundle extras;

    ShareModel(Bundle extras) {
        this.extras = new Bundle(extras);
    }

    public Bundle getExtras() {
        return new Bundle(extras);
    }
}
