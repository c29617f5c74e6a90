/*
 * Performs one HTTPS request bound to a given Network and hands the whole response body, as text,
 * to the bridge. The URL is opened through the Network, the method is upper-cased, each header is
 * copied, and a body is written only for POST; the response is then read line by line. Any
 * Throwable in that sequence is logged, and a diagnostic event is sent if the bridge's session
 * still exists, with no response delivered. Streams and the connection are released in finally,
 * and the callback runs afterwards on both paths.
 */
package unnamed;

import android.net.Network;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public final class HttpRequestTask implements Runnable {
    public final JsBridge bridge;
    public final TaskRunnable callback;
    public final String method;
    public final Network network;
    public final String body;
    public final HashMap headers;
    public final String url;

    public HttpRequestTask(JsBridge bridge, Network network, String url, String method, HashMap headers, String body, TaskRunnable callback) {
        this.bridge = bridge;
        this.network = network;
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        StringBuilder sb = new StringBuilder();
        HttpsURLConnection connection = null;
        OutputStream outputStream = null;
        BufferedReader bufferedReader = null;
        try {
            // The cast needs an https URL; an http one yields a connection that is not
            // HttpsURLConnection, and the resulting ClassCastException lands in the catch below.
            connection = (HttpsURLConnection) this.network.openConnection(new URL(this.url));
            connection.setRequestMethod(this.method.toUpperCase());
            // Connecting and reading each wait at most 5000 ms; a timeout throws and takes the
            // error path.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            for (String str : (Set<String>) this.headers.keySet()) {
                connection.setRequestProperty(str, (String) this.headers.get(str));
            }
            // The method is upper-cased before the comparison, so post or Post also send the body;
            // a null body with POST throws inside the try and is logged.
            if (TextUtils.equals("POST", this.method.toUpperCase())) {
                outputStream = connection.getOutputStream();
                outputStream.write(this.body.getBytes(StandardCharsets.UTF_8));
                outputStream.flush();
            }
            // For an error status, getInputStream throws IOException, so the error path runs
            // instead of delivering an error body.
            InputStream inputStream = connection.getInputStream();
            // No charset is given, so the platform default decodes the bytes.
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                // readLine drops each terminator and a newline is appended after every line, the
                // last included: a\r\nb becomes a\nb\n, and an empty response delivers an empty
                // string.
                sb.append(line);
                sb.append("\n");
            }
            this.bridge.deliverResponse(sb.toString());
        } catch (Throwable th) {
            ErrorLogger.logThrowable(th);
            // The session may no longer exist, so the event is logged only when the reference
            // still yields one.
            BridgeSession bridgeSession = (BridgeSession) this.bridge.sessionRef.get();
            if (bridgeSession != null) {
                DiagnosticsUtils.logEvent(bridgeSession, "biz", "AlipayChinaMobileBridge", "sendNetworkAsyncError");
            }
        } finally {
            // Each close is guarded on its own, so a failure in one is logged and does not stop
            // the other close or the disconnect.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    ErrorLogger.logThrowable(e);
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    ErrorLogger.logThrowable(e);
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Placed after the try/finally so it runs once per request, after success and after
        // failure alike.
        this.callback.run();
    }
}
