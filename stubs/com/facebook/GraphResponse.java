// Stand-in for the com.facebook SDK's Graph response: the JSON answer and its raw text, or an error.
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject json;
    private final FacebookRequestError error;

    GraphResponse(JSONObject json, FacebookRequestError error) {
        this.json = json;
        this.error = error;
    }

    JSONObject getJSONObject() {
        return json;
    }

    public String getRawResponse() {
        return json == null ? null : json.toString();
    }

    public FacebookRequestError getError() {
        return error;
    }
}
