// Stand-in for the Baidu Map SDK's context holder: the SDK is not served here. It keeps the
// application context that SDKInitializer.initialize hands it.
package com.baidu.vi;

import android.content.Context;

public class VIContext {
    private static volatile Context context;

    public static void init(Context value) {
        context = value.getApplicationContext() != null ? value.getApplicationContext() : value;
    }

    public static Context getContext() {
        return context;
    }
}
