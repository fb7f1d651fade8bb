// Stand-in for the billing SDK's pay result.
package com.tencent.midas.oversea.api;

public class APMidasResponse {
    public int resultCode;
    public int realSaveNum;
    public int payState;
}
