// Stand-in for the billing SDK's event reports: each event is logged, nothing is sent.
package com.tencent.midas.oversea.comm;

public class APDataReportManager {
    private static final APDataReportManager INSTANCE = new APDataReportManager();

    public static APDataReportManager getInstance() {
        return INSTANCE;
    }

    public void insertData(String name, int code, String param1, String param2, String extend) {
        APLog.i("APDataReportManager", name + " " + code + " " + param1 + " " + param2 + " " + extend);
    }
}
