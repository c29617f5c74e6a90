// Stand-in for the Baidu Map SDK (not served here): the places a POI search found.
package com.baidu.mapapi.search.poi;

import java.util.Collections;
import java.util.List;

public class PoiResult {
    private final List<PoiInfo> allPoi;

    public PoiResult(List<PoiInfo> allPoi) {
        this.allPoi = allPoi;
    }

    public List<PoiInfo> getAllPoi() {
        return allPoi == null ? Collections.emptyList() : allPoi;
    }
}
