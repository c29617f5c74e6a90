// Stand-in for the Baidu Map SDK's initializer: the SDK is not served here. It keeps the SDK's
// rule that initialization needs the user's privacy consent first and hands the context to
// VIContext; no map engine is loaded.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static volatile boolean agreePrivacy;
    private static volatile boolean initialized;

    public static void setAgreePrivacy(Context context, boolean agree) {
        agreePrivacy = agree;
    }

    public static void initialize(Context context) {
        if (!agreePrivacy) {
            throw new IllegalStateException("Baidu SDK: privacy consent is required before initialize");
        }
        com.baidu.vi.VIContext.init(context);
        initialized = true;
    }
}
