// Stand-in for the Baidu Map SDK (not served here): receives the result of a POI search.
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);
}
