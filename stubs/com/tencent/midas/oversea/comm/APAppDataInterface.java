// Stand-in for the billing SDK's app data: the environment set through the pay API, and which offer
// query (new or old) the last offer answer came from.
package com.tencent.midas.oversea.comm;

public class APAppDataInterface {
    private static final APAppDataInterface INSTANCE = new APAppDataInterface();
    private String env = "";
    private boolean newCGI = true;

    public static APAppDataInterface singleton() {
        return INSTANCE;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public boolean isNewCGI() {
        return newCGI;
    }

    public void setNewCGI(boolean newCGI) {
        this.newCGI = newCGI;
    }
}
