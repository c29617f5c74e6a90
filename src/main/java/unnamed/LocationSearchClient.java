/*
 * Turns a JSON array of place results into LocationInfo objects, one per element and in the same
 * order. Each result yields coordinates, the full display name, a short name, and city, district,
 * state and country values picked from the optional address object through fallback chains of
 * keys. The client also keeps the OkHttpClient injected under the DeviceOkHttpClient name.
 */
package unnamed;

import com.selrotec.data.model.LocationInfo;

import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Named;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocationSearchClient {
    public final OkHttpClient httpClient;

    @Inject
    public LocationSearchClient(@Named("DeviceOkHttpClient") OkHttpClient okHttpClient) {
        okHttpClient.getClass();
        this.httpClient = okHttpClient;
    }

    public static ArrayList parseLocations(String str) throws JSONException {
        String optString;
        String optString2;
        String optString3;
        String optString4;
        String optString5;
        // Input that is not a JSON array, or an element that is not an object, throws
        // JSONException to the caller.
        JSONArray jSONArray = new JSONArray(str);
        ArrayList arrayList = new ArrayList();
        int length = jSONArray.length();
        for (int i = 0; i < length; i++) {
            JSONObject jSONObject = jSONArray.getJSONObject(i);
            JSONObject optJSONObject = jSONObject.optJSONObject("address");
            // Missing or non-numeric coordinates default to 0.0 rather than failing.
            double optDouble = jSONObject.optDouble("lat", 0.0d);
            double optDouble2 = jSONObject.optDouble("lon", 0.0d);
            String optString12 = jSONObject.optString("name");
            // With no name, the short name is the first comma-separated part of display_name,
            // trimmed; e.g. "Main St, Springfield, US" gives "Main St", and a missing display_name
            // gives an empty name.
            if (optString12.length() == 0) {
                String optString13 = jSONObject.optString("display_name");
                optString13.getClass();
                optString12 = StringsKt.trim((String) CollectionsKt.first(StringsKt.split(optString13, new String[]{","}, false, 0))).toString();
            }
            if (optJSONObject != null) {
                optString = optJSONObject.optString("city");
                // optString returns an empty string for a missing key, so an empty city becomes
                // null to let the fallback chain run.
                if (optString == null || optString.length() <= 0) {
                    optString = null;
                }
                if (optString == null) {
                    optString = optJSONObject.optString("town", null);
                }
            } else {
                optString = null;
            }
            if (optString == null) {
                optString = optJSONObject != null ? optJSONObject.optString("village", null) : null;
                if (optString == null) {
                    optString = optJSONObject != null ? optJSONObject.optString("municipality", null) : null;
                    if (optString == null) {
                        optString = optJSONObject != null ? optJSONObject.optString("county", null) : null;
                        if (optString == null) {
                            // The final state lookup has no null fallback, so whenever an address
                            // exists the city ends up non-null, possibly an empty string.
                            optString = optJSONObject != null ? optJSONObject.optString("state") : null;
                        }
                    }
                }
            }
            if (optJSONObject != null) {
                optString2 = optJSONObject.optString("suburb", null);
                if (optString2 == null) {
                    optString2 = optJSONObject.optString("district", null);
                }
            } else {
                optString2 = null;
            }
            if (optString2 == null) {
                optString2 = optJSONObject != null ? optJSONObject.optString("city_district", null) : null;
                if (optString2 == null) {
                    // District follows the same pattern: suburb, district, city_district, then
                    // neighbourhood, which gives an empty string rather than null when missing.
                    optString2 = optJSONObject != null ? optJSONObject.optString("neighbourhood") : null;
                }
            }
            String optString14 = jSONObject.optString("display_name");
            if (optJSONObject != null) {
                optString3 = optJSONObject.optString("country");
                optString4 = optJSONObject.optString("state", null);
                optString5 = optString2;
                // State falls back to province; country has no fallback.
                if (optString4 == null) {
                    optString5 = optString2;
                    optString4 = optJSONObject.optString("province");
                }
            } else {
                optString3 = null;
                optString4 = null;
                optString5 = optString2;
            }
            // Every entry is built with Boolean.TRUE and a null final argument.
            arrayList.add(new LocationInfo(Double.valueOf(optDouble), Double.valueOf(optDouble2), optString14, optString3, optString4, optString, optString5, optString12, Boolean.TRUE, null));
        }
        return arrayList;
    }
}
