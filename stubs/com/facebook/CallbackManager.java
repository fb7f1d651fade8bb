// Stand-in for the com.facebook SDK's callback manager: hands the result of the SDK's activity to
// the callback registered for its request code (an "error" extra -> onError, OK -> onSuccess with
// the result read from the extras, otherwise onCancel).
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    // Reads the success result from the returned extras; throws FacebookException when it can't.
    public interface ResultReader<RESULT> {
        RESULT read(Intent data);
    }

    private final Map<Integer, Registration<?>> registrations = new HashMap<Integer, Registration<?>>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public <RESULT> void register(int requestCode, FacebookCallback<RESULT> callback, ResultReader<RESULT> reader) {
        registrations.put(requestCode, new Registration<RESULT>(callback, reader));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration = registrations.get(requestCode);
        if (registration == null) {
            return false;
        }
        registration.deliver(resultCode, data);
        return true;
    }

    private static final class Registration<RESULT> {
        private final FacebookCallback<RESULT> callback;
        private final ResultReader<RESULT> reader;

        Registration(FacebookCallback<RESULT> callback, ResultReader<RESULT> reader) {
            this.callback = callback;
            this.reader = reader;
        }

        void deliver(int resultCode, Intent data) {
            String error = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ERROR);
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode == Activity.RESULT_OK) {
                RESULT result;
                try {
                    result = reader.read(data == null ? new Intent() : data);
                } catch (FacebookException e) {
                    callback.onError(e);
                    return;
                }
                callback.onSuccess(result);
            } else {
                callback.onCancel();
            }
        }
    }
}
