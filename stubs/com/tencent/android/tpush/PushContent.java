// Part of the push SDK stand-in: the title, text and custom content (JSON) of a pushed message.
package com.tencent.android.tpush;

import android.content.Intent;

abstract class PushContent {
    private final String title;
    private final String content;
    private final String customContent;

    PushContent(Intent intent) {
        title = intent.getStringExtra(XGPushManager.EXTRA_TITLE);
        content = intent.getStringExtra(XGPushManager.EXTRA_CONTENT);
        customContent = intent.getStringExtra(XGPushManager.EXTRA_CUSTOM_CONTENT);
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [title=" + title + ", content=" + content
                + ", customContent=" + customContent + "]";
    }
}
