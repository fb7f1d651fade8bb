// Stand-in for the billing SDK's app data: the environment set through the pay API.
package com.tencent.midas.oversea.comm;

public class APAppDataInterface {
    private static final APAppDataInterface INSTANCE = new APAppDataInterface();
    private String env = "";

    public static APAppDataInterface singleton() {
        return INSTANCE;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    // The offer answers here come from the newer query (APOverSeaCommAns).
    public boolean isNewCGI() {
        return true;
    }
}
