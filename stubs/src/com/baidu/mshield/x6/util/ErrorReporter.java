// Stand-in for the Baidu security SDK's error reporter: the SDK is not served here. Errors go to
// the log.
package com.baidu.mshield.x6.util;

import android.util.Log;

public class ErrorReporter {
    public static void report(Throwable e) {
        Log.w("BaiduSecurity", "error", e);
    }
}
