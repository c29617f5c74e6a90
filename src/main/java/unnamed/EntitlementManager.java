/*
 * Holds whether a pro entitlement is active and re-derives it from a stored signed token.
 * storeToken saves a token along with the server time and the device's elapsed-realtime at that
 * moment, then calls evaluateToken. clearEntitlement removes them and resets the state.
 * evaluateToken decodes the token's JSON payload and verifies its ECDSA signature against a PEM
 * public key read from the same preferences. It then estimates the current server time and writes
 * three flows: whether the entitlement is active, its plan, and whether the result is unverified.
 * Observers read these through the StateHolder wrappers.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import dagger.hilt.android.qualifiers.ApplicationContext;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import org.json.JSONObject;

public final class EntitlementManager {
    public final Context context;
    /**
     * Resolved on the first getPrefs call; every preference read and write in this class goes
     * through this one SharedPreferences instance.
     */
    public final Lazy prefs$delegate;
    public final MutableStateFlow<Boolean> _isProState;
    public final StateHolder<Boolean> isProFlow;
    public final MutableStateFlow<String> _planState;
    public final StateHolder<String> planFlow;
    public final MutableStateFlow<Boolean> _unverifiedState;
    public final StateHolder<Boolean> unverifiedFlow;

    @Inject
    public EntitlementManager(@ApplicationContext Context context) {
        this.context = context;
        this.prefs$delegate = LazyKt.lazy(new LazyActionRunner((byte) 13, this));
        // Initial state is not pro, no plan and not unverified, the same values evaluateToken
        // writes when no token is stored.
        this._isProState = StateFlowKt.MutableStateFlow(false);
        // Each StateHolder wraps the flow created just before it, so observers see the same state
        // the methods below write.
        this.isProFlow = new StateHolder(this._isProState);
        this._planState = StateFlowKt.<String>MutableStateFlow(null);
        this.planFlow = new StateHolder(this._planState);
        this._unverifiedState = StateFlowKt.MutableStateFlow(false);
        this.unverifiedFlow = new StateHolder(this._unverifiedState);

        // A fresh Job with the IO dispatcher gives the startup coroutine its own scope. The
        // constructor does not wait for it, so the flows keep their initial values until that work
        // or a later call updates them.
        CompletableJob job = JobKt.Job(null);
        CoroutineDispatcher dispatcher = Dispatchers.getIO();
        BuildersKt.async(CoroutineScopeKt.CoroutineScope(job.plus(dispatcher)), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DeferredActionLambda(this, null, (byte) 1));
    }

    public final SharedPreferences getPrefs() {
        return (SharedPreferences)this.prefs$delegate.getValue();
    }

    /**
     * serverTimeMs must be in milliseconds, because evaluateToken adds elapsed-realtime
     * milliseconds to it.
     */
    public final void storeToken(String token, long serverTimeMs) {
        // The elapsed-realtime stamp pairs with server_time so that later evaluations can advance
        // the server clock without the wall clock. last_sync_time feeds the seven-day offline
        // limit. apply writes to disk in the background but updates the in-memory values at once,
        // so the evaluateToken call below reads the new token.
        this.getPrefs().edit().putString("entitlement_token", token).putLong("server_time", serverTimeMs).putLong("elapsed_realtime", SystemClock.elapsedRealtime()).putLong("last_sync_time", System.currentTimeMillis()).apply();

        this.evaluateToken();
        Log.d("EntitlementManager", "Entitlement token updated, isPro=" + this._isProState.getValue());
    }

    public final void clearEntitlement() {
        // last_sync_time and entitlement_public_key are not removed here. The flows are set
        // directly, to the same values evaluateToken writes for a missing token.
        this.getPrefs().edit().remove("entitlement_token").remove("server_time").remove("elapsed_realtime").apply();
        this._isProState.setValue(false);
        this._planState.setValue(null);
        this._unverifiedState.setValue(false);
        Log.d("EntitlementManager", "Entitlement cleared");
    }

    /**
     * Returns at the first failed check, in this order: decode the payload, verify the signature,
     * read exp and plan, estimate the current time, check clock drift, check offline age, then
     * compare with expiry. Every failure leaves isPro false.
     */
    public final void evaluateToken() {
        String token = this.getPrefs().getString("entitlement_token", null);
        if (token != null && token.length() != 0) {
            JSONObject payload;
            try {
                // The token must split into exactly three dot-separated parts, and only the middle
                // one is decoded. The URL-safe decoder throws on bad characters and JSONObject
                // throws on non-JSON text; both end in the catch below.
                List parts = StringsKt.split(token, new String[]{"."}, false, 0);
                if (parts.size() == 3) {
                    byte[] decoded = Base64.getUrlDecoder().decode((String) parts.get(1));
                    payload = new JSONObject(new String(Objects.requireNonNull(decoded), Charsets.UTF_8));
                } else {
                    payload = null;
                }
            } catch (Exception e) {
                Log.e("EntitlementManager", "JWT payload decode error", e);
                payload = null;
            }

            if (payload == null) {
                Log.w("EntitlementManager", "Failed to decode JWT payload");
                this._isProState.setValue(false);
                this._unverifiedState.setValue(true);
                return;
            } else {
                // Without a stored public key the token cannot be checked, so it counts as not pro
                // whatever plan its payload claims.
                String publicKey = this.getPrefs().getString("entitlement_public_key", null);
                boolean unverified;
                if (publicKey != null && publicKey.length() != 0) {
                    unverified = true;
                    boolean isValid = false;

                    try {
                        List parts = StringsKt.split(token, new String[]{"."}, false, 0);
                        if (parts.size() == 3) {
                            // The signature covers the header and payload parts joined by a dot
                            // exactly as they appear in the token, not their decoded bytes.
                            String unsigned = parts.get(0) + "." + parts.get(1);

                            byte[] ecSignature = Base64.getUrlDecoder().decode((String) parts.get(2));
                            // A raw 64-byte r||s signature is converted to the DER form that Signature expects.
                            if (ecSignature.length == 64) {
                                // Bytes 0 to 31 are r and bytes 32 to 63 are s, each a big-endian
                                // unsigned integer.
                                byte[] r = ArraysKt.sliceArray(ecSignature, RangesKt.until(0, 32));
                                byte[] s = ArraysKt.sliceArray(ecSignature, RangesKt.until(32, 64));
                                byte[] derSig = ArraysKt.plus(encodeDerInteger(r), encodeDerInteger(s));
                                // 0x30 is the DER SEQUENCE tag. Each INTEGER is at most 35 bytes,
                                // so the body is at most 70 bytes and fits one short-form length
                                // byte. Signatures of other lengths reach verify unchanged.
                                ecSignature = ArraysKt.plus(new byte[]{0x30, (byte)derSig.length}, derSig);
                            }

                            // Accepts PEM or bare Base64. The armor lines and all whitespace are
                            // removed before standard, not URL-safe, decoding into an X.509 EC
                            // key.
                            String stripPem = StringsKt.replace(StringsKt.replace(publicKey, "-----BEGIN PUBLIC KEY-----", "", false), "-----END PUBLIC KEY-----", "", false);
                            String keyBase64 = new Regex("\\s+").replace(stripPem, "");
                            byte[] decodedKey = Base64.getDecoder().decode(keyBase64);

                            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedKey);
                            KeyFactory kf = KeyFactory.getInstance("EC");
                            PublicKey pub = kf.generatePublic(keySpec);

                            Signature sig = Signature.getInstance("SHA256withECDSA");
                            sig.initVerify(pub);
                            sig.update(unsigned.getBytes(Charsets.UTF_8));
                            isValid = sig.verify(ecSignature);
                        }
                    } catch (Exception e) {
                        Log.e("EntitlementManager", "JWT signature verification error", e);
                        isValid = false;
                    }

                    if (!isValid) {
                        Log.e("EntitlementManager", "\u26A0\uFE0F Entitlement token signature INVALID!");
                        this._isProState.setValue(false);
                        this._unverifiedState.setValue(true);
                        return;
                    }
                } else {
                    Log.w("EntitlementManager", "No public key available, cannot verify entitlement token signature");
                    this._isProState.setValue(false);
                    this._planState.setValue(null);
                    this._unverifiedState.setValue(true);
                    return;
                }

                // exp is in seconds, so exp 90 gives 90,000 ms. A missing exp gives 0 and fails
                // the check below.
                long expiresAtMs = payload.optLong("exp", 0L) * 1000L;
                String planValue = payload.optString("plan", "");
                String plan = planValue.length() > 0 ? planValue : null;

                if (expiresAtMs <= 0) {
                    Log.w("EntitlementManager", "Invalid expiresAt in token");
                    this._isProState.setValue(false);
                    this._unverifiedState.setValue(true);
                    return;
                } else {
                    long storedServerTime = this.getPrefs().getLong("server_time", 0L);
                    long storedElapsed = this.getPrefs().getLong("elapsed_realtime", 0L);
                    long nowElapsed = SystemClock.elapsedRealtime();
                    long estimatedNow;
                    // The stored server time is advanced by the elapsed-realtime since storing, so
                    // changing the device clock does not move the estimate. Example: server_time
                    // 1,000,000, stored elapsed 5,000 and current elapsed 65,000 give 1,060,000.
                    if (storedServerTime > 0 && storedElapsed > 0) {
                        estimatedNow = storedServerTime + (nowElapsed - storedElapsed);
                    } else {
                        estimatedNow = System.currentTimeMillis();
                        this._unverifiedState.setValue(true);
                    }

                    long deviceTime = System.currentTimeMillis();
                    // Drift above 86,400,000 ms (24 h) marks the result unverified, but evaluation
                    // continues. The log shows whole hours, so 90,000,000 ms prints 25h.
                    long drift = Math.abs(deviceTime - estimatedNow);
                    if (drift > (long)86400000) {
                        Log.w("EntitlementManager", "\u26A0\uFE0F Time drift detected: " + drift / 3600000L + "h > 24h");
                        this._unverifiedState.setValue(true);
                    }

                    // A stored value of 0 skips this check. More than 604,800,000 ms (7 days)
                    // since the last storeToken drops the entitlement regardless of expiry.
                    long lastSync = this.getPrefs().getLong("last_sync_time", 0L);
                    if (lastSync > 0L) {
                        long offlineDuration = deviceTime - lastSync;
                        if (offlineDuration > 604800000L) {
                            Log.w("EntitlementManager", "\u26A0\uFE0F Offline grace period exceeded: " + offlineDuration / 86400000L + "d > 7d");
                            this._isProState.setValue(false);
                            this._unverifiedState.setValue(true);
                            this._planState.setValue(null);
                            return;
                        }
                    }

                    // Active only while the estimate is strictly before expiry; the plan is
                    // published only when active.
                    boolean isPro = estimatedNow < expiresAtMs;
                    this._isProState.setValue(isPro);
                    this._planState.setValue(isPro ? plan : null);

                    // Only an active entitlement with drift of at most 3,600,000 ms (1 h) is
                    // reported as verified.
                    if (isPro && drift <= (long)3600000) {
                        unverified = false;
                    }

                    this._unverifiedState.setValue(unverified);

                    // Integer division truncates toward zero and goes negative once expired, so
                    // 1.5 days logs 1d.
                    long remaining = (expiresAtMs - estimatedNow) / 86400000L;
                    StringBuilder message = (new StringBuilder())
                        .append("Entitlement evaluated: isPro=")
                        .append(isPro)
                        .append(" plan=")
                        .append(plan)
                        .append(" estimatedNow=")
                        .append(estimatedNow);
                    message.append(" expiresAt=").append(expiresAtMs).append(" remaining=");
                    Log.d("EntitlementManager", message.append(remaining).append("d").toString());
                }
            }
        } else {
            // A missing or empty token gives plain not-pro with unverified false, unlike the
            // failed-check paths.
            this._isProState.setValue(false);
            this._planState.setValue(null);
            this._unverifiedState.setValue(false);
        }
    }

    // Encodes an unsigned big-endian value as a DER INTEGER.
    public static final byte[] encodeDerInteger(byte[] value) {
        // Leading zero bytes are dropped; after the first nonzero byte, every byte is kept, zeros
        // included.
        ArrayList result = new ArrayList<>();
        boolean leadingZeroSkipped = false;
        for (byte b : value) {
            if (leadingZeroSkipped) {
                result.add(Byte.valueOf(b));
            } else if (b != 0) {
                result.add(Byte.valueOf(b));
                leadingZeroSkipped = true;
            }
        }

        byte[] trimmed = CollectionsKt.toByteArray(result);
        // An all-zero input still needs one content byte, so zero encodes as 02 01 00.
        if (trimmed.length == 0) {
            trimmed = new byte[]{0};
        }

        // A set high bit would read as negative in DER's two's-complement form, so 00 is
        // prepended. Example: 32 bytes starting 0x85 become 02 21 00 85 and so on.
        if ((trimmed[0] & 0x80) != 0) {
            trimmed = ArraysKt.plus(new byte[]{0}, trimmed);
        }

        // 0x02 is the INTEGER tag, and the one-byte length covers the 33-byte maximum from a
        // 32-byte input.
        return ArraysKt.plus(new byte[]{2, (byte)trimmed.length}, trimmed);
    }
}
