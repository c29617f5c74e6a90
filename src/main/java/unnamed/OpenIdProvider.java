/*
 * Fetches an open identifier from an external identity service app. On first use it checks whether
 * that app is installed and records the result in static BundleFactory flags. When the app is
 * present, it binds to the app's service under the shared helper's monitor, waits for a connection
 * if none exists, then queries the id. It returns null for a null context or a missing app, and an
 * empty string when the service can't be reached or the query fails.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.RemoteException;

public final class OpenIdProvider implements ChannelHolder {
    /**
     * The flag is per instance, so every new provider repeats the detection and overwrites the
     * static flags.
     */
    public boolean initialized;

    @Override
    public final String getOpenId(Context ctx) {
        if (ctx != null) {
            if (!this.initialized) {
                Context applicationContext = ctx.getApplicationContext();
                boolean supported = false;
                try {
                    PackageInfo packageInfo = applicationContext.getPackageManager()
                            .getPackageInfo("com.heytap.openid", 0);
                    // On API 28 and later the long version code is read, and on earlier APIs the
                    // int versionCode. Any version of at least 1 counts as supported.
                    if (Build.VERSION.SDK_INT >= 28 ? packageInfo != null && packageInfo.getLongVersionCode() >= 1L
                            : packageInfo != null && packageInfo.versionCode >= 1) {
                        supported = true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A missing package leaves supported false.
                    e.printStackTrace();
                }
                BundleFactory.isNearOSDevice = supported;
                BundleFactory.isInit = true;
                this.initialized = true;
            }
            boolean isInit = BundleFactory.isInit;
            if (!isInit) {
                UnhandledKeyUtils.log("SDK Need Init First!");
                return null;
            }
            if (BundleFactory.isNearOSDevice) {
                if (isInit) {
                    OpenIdHelper helper = ValueHolder.instance;
                    Context applicationContext = ctx.getApplicationContext();
                    String openId;
                    // The helper's monitor serialises binding and querying, so concurrent callers
                    // wait for each other.
                    synchronized (helper) {
                        // The bounded wait below would block the UI thread, so calls on the main
                        // looper are rejected with an exception.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            throw new IllegalStateException("Cannot run on MainThread");
                        }
                        if ((OpenIdService) helper.service == null) {
                            Intent intent = new Intent();
                            intent.setComponent(new ComponentName("com.heytap.openid",
                                    "com.heytap.openid.IdentifyService"));
                            intent.setAction("action.com.heytap.openid.OPEN_ID_SERVICE");
                            // wait up to three seconds for the service connection
                            if (applicationContext.bindService(intent, (OpenIdConnection) helper.connection, 1)) {
                                // wait returns when helper.lock is notified or when the timeout
                                // passes. An interrupt is printed and ignored.
                                synchronized (helper.lock) {
                                    try {
                                        helper.lock.wait(3000L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // If no service was set during the wait, the result is an empty string
                            // rather than null.
                            if ((OpenIdService) helper.service == null) {
                                openId = "";
                            } else {
                                try {
                                    openId = helper.queryOpenId(applicationContext);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    openId = "";
                                }
                            }
                        } else {
                            // An existing service is reused without binding again.
                            try {
                                openId = helper.queryOpenId(applicationContext);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                openId = "";
                            }
                        }
                    }
                    return openId;
                }
                UnhandledKeyUtils.log("SDK Need Init First!");
                return null;
            }
        }
        return null;
    }
}
