// Stand-in for the billing SDK's game pay request: who pays, for which offer and zone, and the
// channel asked for (mpInfo.payChannel, empty to leave the choice open).
package com.tencent.midas.oversea.api.request;

public class APMidasGameRequest {
    public String offerId;
    public String openId;
    public String openKey;
    public String sessionId;
    public String sessionType;
    public String pf;
    public String pfKey;
    public String zoneId;
    public String acctType;
    public int resId;
    public String currency_type;
    public String country;
    public final MPInfo mpInfo = new MPInfo();

    public static class MPInfo {
        public String payChannel = "";
    }
}
