// Stand-in for the Baidu Map SDK (not served here). A query is answered, at once, with the places
// of the stand-ins' table (stubs.Places) whose name holds the keyword.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import stubs.Places;

/**
 * The option's city, citylimit and location are ignored in this stub, unlike the Baidu SDK, where
 * citylimit keeps suggestions to the given city.
 */
public class SuggestionSearch {
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        List<SuggestionResult.SuggestionInfo> found = new ArrayList<>();
        String keyword = option.keyword == null ? "" : option.keyword.trim().toLowerCase(Locale.ROOT);
        for (Places.Place place : Places.all) {
            if (keyword.isEmpty() || !place.getName().toLowerCase(Locale.ROOT).contains(keyword)) continue;
            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
            info.key = place.getName();
            info.city = place.getCityName();
            info.district = place.getDistrict();
            info.address = place.getAddress();
            info.pt = new LatLng(place.getLat(), place.getLng());
            found.add(info);
        }
        if (listener != null) listener.onGetSuggestionResult(new SuggestionResult(found));
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
