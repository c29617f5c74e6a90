/*
 * Immutable record of a package name, version code and public key. toString renders it as a JSON
 * object with the keys pn, v and pk.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppVersionInfo {
    public final String packageName;
    public final int versionCode;
    public final String publicKey;

    public AppVersionInfo(String packageName, int versionCode, String publicKey) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.publicKey = publicKey;
    }

    @Override
    public final String toString() {
        return String.valueOf(toJson(this));
    }

    /**
     * Returns null for a null argument, or when building the object throws JSONException, which is
     * logged first; in either case toString prints the text null.
     */
    public static JSONObject toJson(AppVersionInfo appVersionInfo) {
        if (appVersionInfo == null) {
            return null;
        }
        try {
            return new JSONObject().put("pn", appVersionInfo.packageName).put("v", appVersionInfo.versionCode).put("pk", appVersionInfo.publicKey);
        } catch (JSONException e) {
            SelrotecHelpers.INSTANCE.logThrowable(e);
            return null;
        }
    }
}
