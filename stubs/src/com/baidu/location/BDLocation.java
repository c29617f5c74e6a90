// Stand-in for the Baidu Location SDK's fix: the SDK is not served here. A fix from Android's
// location service has coordinates and a type, and the address parts of the nearest place of the
// stand-ins' table (stubs.Places) within Places.FIX_METRES; farther from every place they are null.
package com.baidu.location;

import java.util.List;
import stubs.Places;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude;
    private final double longitude;
    private final int locType;
    private final Places.Place place;

    public BDLocation(double latitude, double longitude, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
        List<Places.Place> near = Places.within(longitude, latitude, Places.FIX_METRES);
        this.place = near.isEmpty() ? null : near.get(0);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    public String getAddrStr() {
        return place == null ? null : place.getFullAddress();
    }

    public String getCountryCode() {
        return place == null ? null : place.getCountryCode();
    }

    public String getCountry() {
        return place == null ? null : place.getCountry();
    }

    public String getProvince() {
        return place == null ? null : place.getProvince();
    }

    public String getCity() {
        return place == null ? null : place.getCityName();
    }

    public String getDistrict() {
        return place == null ? null : place.getDistrict();
    }

    public String getLocationDescribe() {
        return place == null ? null : place.getName();
    }
}
