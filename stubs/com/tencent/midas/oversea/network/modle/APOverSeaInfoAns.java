// Stand-in for the billing SDK's answer of the older offer query, read the same way.
package com.tencent.midas.oversea.network.modle;

import com.tencent.midas.oversea.network.http.IAPHttpAnsObserver;

public class APOverSeaInfoAns extends APOverSeaCommAns {
    public APOverSeaInfoAns(String httpReqKey, IAPHttpAnsObserver observer) {
        super(httpReqKey, observer);
    }
}
