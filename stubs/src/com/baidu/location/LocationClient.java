// Stand-in for the Baidu Location SDK's client: the SDK is not served here. Only the privacy
// consent switch that the app sets at startup is kept.
package com.baidu.location;

public class LocationClient {
    private static volatile boolean agreePrivacy;

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }
}
