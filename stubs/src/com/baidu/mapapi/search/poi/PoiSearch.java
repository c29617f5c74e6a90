// Stand-in for the Baidu Map SDK (not served here). A nearby search answers, at once, with the
// places of the stand-ins' table (stubs.Places) within the option's radius, nearest first; the
// keyword names a kind of place (the app's is the generic 地点), so every place counts.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.List;
import stubs.Places;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        if (option.location != null) {
            for (Places.Place place : Places.within(option.location.longitude, option.location.latitude, option.radius)) {
                PoiInfo poi = new PoiInfo();
                poi.name = place.getName();
                poi.address = place.getAddress();
                poi.province = place.getProvince();
                poi.city = place.getCityName();
                poi.area = place.getDistrict();
                poi.location = new LatLng(place.getLat(), place.getLng());
                found.add(poi);
            }
        }
        if (listener != null) listener.onGetPoiResult(new PoiResult(found));
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
