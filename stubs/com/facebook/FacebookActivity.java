// Stand-in for the com.facebook SDK's own activity, where the user signs in or confirms a share.
// There is no such service here: started for real it closes at once with an error. Runs and tests
// answer as the user would: the result for the request code, with the extras named below.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    public static final int REQUEST_LOGIN = 64206;
    public static final int REQUEST_SHARE = 64207;
    public static final int REQUEST_MESSAGE = 64208;
    public static final int REQUEST_GAME_REQUEST = 64209;
    public static final int REQUEST_APP_INVITE = 64210;

    // What is asked. Login: permissions (String ArrayList), default audience and login behaviour
    // (enum names), application id.
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_DEFAULT_AUDIENCE = "default_audience";
    public static final String EXTRA_LOGIN_BEHAVIOR = "login_behavior";
    public static final String EXTRA_APPLICATION_ID = "application_id";
    // Link share: title, description, content url (Uri).
    public static final String EXTRA_CONTENT_TITLE = "content_title";
    public static final String EXTRA_CONTENT_DESCRIPTION = "content_description";
    public static final String EXTRA_CONTENT_URL = "content_url";
    // Photo share: the bitmaps (Parcelable ArrayList).
    public static final String EXTRA_PHOTOS = "photos";
    // Game request: action type (enum name), data, message, title, to, object id.
    public static final String EXTRA_ACTION_TYPE = "action_type";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TO = "to";
    public static final String EXTRA_OBJECT_ID = "object_id";
    // App invite: app link url, preview image url.
    public static final String EXTRA_APPLINK_URL = "applink_url";
    public static final String EXTRA_PREVIEW_IMAGE_URL = "preview_image_url";

    // The answer. Login with RESULT_OK: token, user id, expiry (long, ms since the epoch) and
    // declined permissions (String ArrayList). Any kind: an error message makes it fail.
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EXPIRES = "expires";
    public static final String EXTRA_DECLINED_PERMISSIONS = "declined_permissions";
    public static final String EXTRA_ERROR = "error";

    public static void start(Activity from, int requestCode, Bundle extras) {
        from.startActivityForResult(new Intent(from, FacebookActivity.class).putExtras(extras), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR, "no sign-in service on this device"));
        finish();
    }
}
