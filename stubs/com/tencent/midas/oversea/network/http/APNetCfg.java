// Stand-in for the billing SDK's network settings: the data centres a release may use.
package com.tencent.midas.oversea.network.http;

public class APNetCfg {
    public static final String IDC_HK = "hk";
    public static final String IDC_LOCAK_NEW = "local";
}
