/*
 * Bundles six unrelated jobs behind one Runnable: the action byte fixed at construction picks the
 * handler in run(), and the untyped fields first, second and third carry that handler's arguments,
 * cast back to the types it expects. Action 0 toggles constraint proxy components from a broadcast
 * Intent, 1 forwards to PayTask, 2 runs a callable and posts its result to a Handler, 3 downloads
 * a zip into a fresh directory, 4 shows an alert dialog, and any other value starts an Activity.
 * Objects in the wrong slots make run() fail with a ClassCastException.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryChargingProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryNotLowProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$NetworkStateProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$StorageNotLowProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;

import com.alipay.sdk.app.PayTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one of several unrelated tasks, selected by {@code action}.
 */
public final class BackgroundTaskRunnable implements Runnable {

    public final byte action;
    /**
     * Argument slots whose meaning depends on action, e.g. for action 0 first is the Intent,
     * second the Context and third the PendingResult.
     */
    public Object first;
    public Object second;
    public Object third;

    /**
     * Parameters arrive as third, first, second, unlike the field order, so callers must place
     * each argument in the slot its handler reads.
     */
    public BackgroundTaskRunnable(Object third, Object first, Object second, byte action) {
        this.action = action;
        this.third = third;
        this.first = first;
        this.second = second;
    }

    /**
     * Only sets action 2 and leaves all slots null, so first, second and third must be assigned
     * before run(), or handler.post fails on a null third.
     */
    public BackgroundTaskRunnable() {
        this.action = 2;
    }

    public BackgroundTaskRunnable(Intent intent, Context context, BroadcastReceiver.PendingResult pendingResult) {
        this.action = 0;
        this.first = intent;
        this.second = context;
        this.third = pendingResult;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                handleReceiverResult();
                break;
            case 1:
                handleTask();
                break;
            case 2:
                handleTestCallable();
                break;
            case 3:
                handleDownload();
                break;
            case 4:
                handleSslErrorDialog();
                break;
            default:
                handleActivityStart();
                break;
        }
    }

    /**
     * Each extra defaults to false when absent, so a bare Intent disables all four proxy
     * components. The finally block finishes the PendingResult even when logging or a component
     * switch throws, so the broadcast is never left pending.
     */
    private void handleReceiverResult() {
        BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) third;
        Context context = (Context) second;
        Intent intent = (Intent) first;
        try {
            boolean batteryNotLow = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
            boolean batteryCharging = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
            boolean storageNotLow = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
            boolean networkState = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);
            String message = "Updating proxies: (BatteryNotLowProxy (" + batteryNotLow
                    + "), BatteryChargingProxy (" + batteryCharging + "), StorageNotLowProxy ("
                    + storageNotLow + "), NetworkStateProxy (" + networkState + "), ";
            WorkLogger.get().debug(ConstraintProxyUpdateReceiver.a, message);
            ComponentSwitcher.setComponentEnabled(context, ConstraintProxy$BatteryNotLowProxy.class, batteryNotLow);
            ComponentSwitcher.setComponentEnabled(context, ConstraintProxy$BatteryChargingProxy.class, batteryCharging);
            ComponentSwitcher.setComponentEnabled(context, ConstraintProxy$StorageNotLowProxy.class, storageNotLow);
            ComponentSwitcher.setComponentEnabled(context, ConstraintProxy$NetworkStateProxy.class, networkState);
        } finally {
            pendingResult.finish();
        }
    }

    private void handleTask() {
        PayTask.a((PayTask) third, (BridgeSession) first, (String) second);
    }

    /**
     * Any Exception from call() becomes a null result, so the callback cannot tell a failure from
     * a callable that returned null; the result is delivered on the Handler's thread, not this
     * one.
     */
    private void handleTestCallable() {
        Object result;
        try {
            result = ((BackgroundCallable) first).call();
        } catch (Exception e) {
            result = null;
        }
        ResultCallbackDispatcher callback = (ResultCallbackDispatcher) second;
        Handler handler = (Handler) third;
        handler.post(new TaskRunnable(callback, result, (byte) 15));
    }

    /**
     * Wipes and recreates serial.dirPath, streams cfg.url into downloading.zip there, e.g.
     * /a/b/downloading.zip for a dirPath of /a/b, and calls onDownloadSuccess after the copy. Any
     * Throwable, a non-200 status included, is logged and clears the downloading flag on the
     * callback's LocalConfig; the connection is disconnected either way.
     */
    private void handleDownload() {
        KeyManager cfg = (KeyManager) first;
        LocalConfig serial = (LocalConfig) third;
        WebPayHelper callback = (WebPayHelper) second;

        String dirPath = serial.dirPath;
        File dir = new File(dirPath);
        if (dir.exists()) {
            SdkUtils.deletePath(dirPath);
        }
        dir.mkdir();

        String url = cfg.url;
        String dest = StringBuilders.appendAll(new StringBuilder(), serial.dirPath, "/downloading.zip");

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.connect();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned HTTP " + conn.getResponseCode());
            }
            conn.getContentLength();
            File outputFile = new File(dest);
            if (outputFile.exists()) {
                outputFile.delete();
            }
            try (InputStream input = conn.getInputStream();
                 FileOutputStream output = new FileOutputStream(outputFile)) {
                byte[] data = new byte[4096];
                int bytesRead;
                // read returns -1 only at end of stream; writing exactly bytesRead bytes matters
                // because the last 4096-byte chunk is usually partial.
                while ((bytesRead = input.read(data)) != -1) {
                    output.write(data, 0, bytesRead);
                }
                // Runs inside the resource block, so the streams are still open here and an
                // exception from the callback also clears the downloading flag.
                callback.onDownloadSuccess();
            }
        } catch (Throwable t) {
            SelrotecHelpers.logThrowable(t);
            ((LocalConfig) callback.config).downloading = false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Builds a modal dialog on the Activity in first with a fixed title, message and one negative
     * button routed to DialogClickHandler action 2; outside touches do not cancel it, key events
     * go to BackKeyListener, and a failing show() is only logged.
     */
    private void handleSslErrorDialog() {
        Activity host = (Activity) first;
        DialogClickHandler clickListener = new DialogClickHandler(this, (byte) 2);

        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        TextUtils.isEmpty(null);

        String negText = "\u786e\u5b9a";
        if (!TextUtils.isEmpty(negText)) {
            builder.setNegativeButton(negText, clickListener);
        }

        builder.setTitle("\u5b89\u5168\u8b66\u544a");
        builder.setMessage("\u5b89\u5168\u8fde\u63a5\u8bc1\u4e66\u6821\u9a8c\u65e0\u6548\uff0c\u5c06\u65e0\u6cd5\u4fdd\u8bc1\u8bbf\u95ee\u6570\u636e\u7684\u5b89\u5168\u6027\uff0c\u8bf7\u5b89\u88c5\u652f\u4ed8\u5b9d\u540e\u91cd\u8bd5\u3002");

        Dialog dialogDisplay = builder.create();
        dialogDisplay.setCanceledOnTouchOutside(false);
        dialogDisplay.setOnKeyListener(new BackKeyListener());

        try {
            dialogDisplay.show();
        } catch (Throwable e) {
            SelrotecHelpers.log("mspl", "showDialog ");
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            sw.toString();
        }
    }

    /**
     * Starts the Intent in first from the launcher's Activity, or from bizContext's Context when
     * the Activity is null. If starting throws, the error is logged and reported, schemeResult
     * becomes scheme_failed and one thread waiting on the monitor in second is woken to read it.
     */
    private void handleActivityStart() {
        Object lock;
        try {
            SchemeLauncher callback = (SchemeLauncher) third;
            Activity act = callback.activity;
            if (act != null) {
                act.startActivity((Intent) first);
            } else {
                SdkUtils.logEvent(callback.bizContext, "biz", "ErrActNull2", "");
                Context context = callback.bizContext.context;
                // With both the Activity and this context null, nothing starts and no waiter is
                // woken.
                if (context != null) {
                    context.startActivity((Intent) first);
                }
            }
        } catch (Throwable e) {
            SdkUtils.logException(((SchemeLauncher) third).bizContext, "biz", "ErrActEx2", e);
            SchemeLauncher callback = (SchemeLauncher) third;
            EventReporter.report(callback.bizContext, callback.activity, "startActivityEx");
            lock = second;
            // notify() needs the monitor of second, which this block holds; called outside it,
            // notify() throws IllegalMonitorStateException.
            synchronized (lock) {
                try {
                    ((SchemeLauncher) third).schemeResult = "scheme_failed";
                    second.notify();
                } catch (Throwable e2) {
                    SdkUtils.logException(((SchemeLauncher) third).bizContext, "biz", "BSAResultEx", e2);
                }
            }
        }
    }
}
