// Stand-in for the billing SDK's test switch: a result code that, when not 0, replaces the server's.
package com.tencent.midas.oversea;

public class TestConfig {
    public static int retCodeInfo = 0;
}
