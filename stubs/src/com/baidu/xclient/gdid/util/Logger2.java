// Stand-in for the Baidu device-id SDK's logger: the SDK is not served here. Errors go to the log.
package com.baidu.xclient.gdid.util;

import android.util.Log;

public class Logger2 {
    public static void log(Throwable e) {
        Log.w("BaiduGdid", "error", e);
    }
}
