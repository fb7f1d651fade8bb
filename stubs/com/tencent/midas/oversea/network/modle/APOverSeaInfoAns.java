// Stand-in for the billing SDK's answer of the older offer query, read the same way; receiving it
// tells the app data that the offer came from the old query.
package com.tencent.midas.oversea.network.modle;

import com.tencent.midas.oversea.comm.APAppDataInterface;
import com.tencent.midas.oversea.network.http.IAPHttpAnsObserver;

import org.json.JSONException;
import org.json.JSONObject;

public class APOverSeaInfoAns extends APOverSeaCommAns {
    public APOverSeaInfoAns(String httpReqKey, IAPHttpAnsObserver observer) {
        super(httpReqKey, observer);
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        super.parse(json);
        APAppDataInterface.singleton().setNewCGI(false);
    }
}
