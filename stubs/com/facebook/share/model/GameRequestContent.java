// Stand-in for the com.facebook SDK's game request content.
package com.facebook.share.model;

import android.os.Bundle;

import com.facebook.FacebookActivity;

/**
 * Keeps each field only as an extra for the SDK's activity, without the getMessage, getTo and
 * other getters of the SDK's class.
 */
public final class GameRequestContent extends ShareModel {
    public enum ActionType {
        SEND, ASKFOR, TURN
    }

    private GameRequestContent(Bundle extras) {
        super(extras);
    }

    public static class Builder {
        private final Bundle extras = new Bundle();

        public Builder setActionType(ActionType actionType) {
            extras.putString(FacebookActivity.EXTRA_ACTION_TYPE, actionType == null ? null : actionType.name());
            return this;
        }

        public Builder setData(String data) {
            extras.putString(FacebookActivity.EXTRA_DATA, data);
            return this;
        }

        public Builder setMessage(String message) {
            extras.putString(FacebookActivity.EXTRA_MESSAGE, message);
            return this;
        }

        public Builder setTitle(String title) {
            extras.putString(FacebookActivity.EXTRA_TITLE, title);
            return this;
        }

        public Builder setTo(String to) {
            extras.putString(FacebookActivity.EXTRA_TO, to);
            return this;
        }

        public Builder setObjectId(String objectId) {
            extras.putString(FacebookActivity.EXTRA_OBJECT_ID, objectId);
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(extras);
        }
    }
}
