// Stand-in for the Baidu Map SDK (not served here). Without the SDK's search service no place can
// be looked up, so every search reports an empty result to its listener.
package com.baidu.mapapi.search.poi;

import java.util.Collections;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (listener != null) listener.onGetPoiResult(new PoiResult(Collections.<PoiInfo>emptyList()));
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
