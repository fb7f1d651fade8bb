// Stand-in for the billing SDK's HTTP answer: the request's key, the result code and message read
// from the answer's JSON body, and the observer told when it is finished.
package com.tencent.midas.oversea.network.http;

import org.json.JSONException;
import org.json.JSONObject;

public class APBaseHttpAns {
    private final String httpReqKey;
    private final IAPHttpAnsObserver observer;
    private int resultCode = -1;
    private String resultMessage = "";

    public APBaseHttpAns(String httpReqKey, IAPHttpAnsObserver observer) {
        this.httpReqKey = httpReqKey;
        this.observer = observer;
    }

    public String getHttpReqKey() {
        return httpReqKey;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    // Reads a body {"ret": code, "msg": text, ...}; one that is not such JSON is an error.
    public void onReceive(String body) {
        try {
            JSONObject json = new JSONObject(body);
            resultCode = json.getInt("ret");
            resultMessage = json.optString("msg");
            parse(json);
        } catch (JSONException e) {
            resultMessage = e.toString();
            observer.onError(this);
            return;
        }
        observer.onFinish(this);
    }

    protected void parse(JSONObject json) throws JSONException {
    }

    // Takes the result of another finished answer; notify tells this answer's observer too.
    void onFinish(APBaseHttpAns ans, boolean notify) {
        resultCode = ans.resultCode;
        resultMessage = ans.resultMessage;
        if (notify) {
            observer.onFinish(this);
        }
    }
}
