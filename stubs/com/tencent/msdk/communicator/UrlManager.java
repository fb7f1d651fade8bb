// Stand-in for the sign-in SDK's URL table: the server's base URL comes from the system property
// "msdk.baseUrl" (this machine by default) and the path is appended to it.
package com.tencent.msdk.communicator;

public class UrlManager {
    public static final String BASE_URL_PROPERTY = "msdk.baseUrl";

    public static String getUrl(String path, int plat) {
        return System.getProperty(BASE_URL_PROPERTY, "http://127.0.0.1:18089") + path;
    }
}
