/*
 * Receives Baidu location callbacks and drops any fix whose coordinates are NaN, equal to
 * Double.MIN_VALUE or Double.MAX_VALUE, or outside the latitude and longitude ranges. A dropped
 * fix is logged with a reason chosen from its location type code. A valid fix becomes a
 * LocationInfo with a normalized two-letter country code. It is pushed with tryEmit into the flow
 * that the FontCache given at construction returns from getLocationFlow.
 */
package unnamed;

import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.selrotec.data.model.LocationInfo;

import java.util.Locale;

import kotlinx.coroutines.flow.MutableSharedFlow;

import kotlin.text.StringsKt;

public final class BaiduLocationListener extends BDAbstractLocationListener {
    /**
     * Supplies the shared flow that each accepted LocationInfo is emitted into.
     */
    public final FontCache service;

    public BaiduLocationListener(FontCache fontCache) {
        this.service = fontCache;
    }

    @Override
    public final void onReceiveLocation(BDLocation bDLocation) {
        // A null callback is ignored without logging or emitting.
        if (bDLocation == null) {
            return;
        }
        double latitude = bDLocation.getLatitude();
        double longitude = bDLocation.getLongitude();
        Log.d("BaiduLocationService", "\ud83d\udccd Baidu Location: " + latitude + ", " + longitude + ", " + bDLocation.getAddrStr() + ", locType=" + bDLocation.getLocType());
        // The ranges are inclusive, so latitude 90.0 or longitude -180.0 passes, while latitude
        // 90.5 is rejected and takes the logging path below.
        if (Double.isNaN(latitude) || Double.isNaN(longitude) || latitude == Double.MIN_VALUE || longitude == Double.MIN_VALUE || latitude == Double.MAX_VALUE || longitude == Double.MAX_VALUE || latitude < -90.0d || latitude > 90.0d || longitude < -180.0d || longitude > 180.0d) {
            int locType = bDLocation.getLocType();
            String str;
            // Turns the location type code into a fixed log message. Codes 502, 505, 601 and 602
            // share one message, and any code not listed goes to the default branch.
            switch (locType) {
                case 61:
                    str = "GPS\u5b9a\u4f4d\u6210\u529f";
                    break;
                case 62:
                    str = "\u65e0\u6cd5\u83b7\u53d6\u6709\u6548\u5b9a\u4f4d\u4f9d\u636e(\u68c0\u67e5\u7f51\u7edc/WiFi\u3001\u6743\u9650)";
                    break;
                case 63:
                    str = "\u7f51\u7edc\u5f02\u5e38(\u672a\u6210\u529f\u5411\u670d\u52a1\u5668\u53d1\u8d77\u8bf7\u6c42)";
                    break;
                case 65:
                    str = "\u5b9a\u4f4d\u7f13\u5b58";
                    break;
                case 66:
                    str = "\u79bb\u7ebf\u5b9a\u4f4d";
                    break;
                case 67:
                    str = "\u79bb\u7ebf\u5b9a\u4f4d\u5931\u8d25";
                    break;
                case 68:
                    str = "\u7f51\u7edc\u5f02\u5e38\u65f6\u79bb\u7ebf\u5b9a\u4f4d\u4e5f\u5931\u8d25";
                    break;
                case 161:
                    str = "\u7f51\u7edc\u5b9a\u4f4d\u6210\u529f";
                    break;
                case 162:
                    str = "\u8bf7\u6c42\u4e32\u5bc6\u6587\u89e3\u6790\u5931\u8d25";
                    break;
                case 167:
                    str = "\u670d\u52a1\u7aef\u5b9a\u4f4d\u5931\u8d25(\u68c0\u67e5\u4f4d\u7f6e\u6743\u9650\u3001\u5b9a\u4f4d\u5f00\u5173)";
                    break;
                case 502:
                case 505:
                case 601:
                case 602:
                    str = "KEY\u9a8c\u8bc1\u5931\u8d25(\u68c0\u67e5\u767e\u5ea6\u5730\u56feAK\u914d\u7f6e)";
                    break;
                default:
                    // For an unlisted code, the message is built by StringFormatter from the code
                    // and the two given string parts.
                    str = StringFormatter.format(locType, "\u672a\u77e5/\u5176\u4ed6(locType=", ")");
                    break;
            }
            // Invalid fixes stop here, so nothing is emitted for them.
            Log.w("BaiduLocationService", "\u26a0\ufe0f Ignoring invalid Baidu location: " + str + " (locType=" + bDLocation.getLocType() + ")");
            return;
        }
        // The country code is trimmed and upper-cased with Locale.ROOT, so the result does not
        // depend on the device locale; for example " cn " becomes "CN". A null or blank code
        // leaves upperCase null.
        String countryCode = bDLocation.getCountryCode();
        String upperCase = null;
        if (countryCode != null) {
            String trim = StringsKt.trim(countryCode).toString();
            if (trim != null) {
                String str2 = trim.length() > 0 ? trim : null;
                if (str2 != null) {
                    upperCase = str2.toUpperCase(Locale.ROOT);
                    upperCase.getClass();
                }
            }
        }
        // Only a normalized code of exactly two characters is kept. For example, "CHN" has length
        // 3 and is passed as null.
        LocationInfo locationInfo = new LocationInfo(Double.valueOf(latitude), Double.valueOf(longitude), bDLocation.getAddrStr(), bDLocation.getCountry(), bDLocation.getProvince(), bDLocation.getCity(), bDLocation.getDistrict(), bDLocation.getLocationDescribe(), Boolean.FALSE, upperCase != null && upperCase.length() == 2 ? upperCase : null);
        MutableSharedFlow<LocationInfo> eventFlow = this.service.getLocationFlow();
        // tryEmit returns without suspending. Its boolean result is not checked, so a fix the flow
        // does not accept is not retried.
        eventFlow.tryEmit(locationInfo);
    }
}
