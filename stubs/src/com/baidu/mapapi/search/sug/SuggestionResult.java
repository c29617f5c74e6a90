// Stand-in for the Baidu Map SDK (not served here): the places suggested for a query.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import java.util.Collections;
import java.util.List;

public class SuggestionResult {
    public static class SuggestionInfo {
        public String key;
        public String city;
        public String district;
        public String address;
        public LatLng pt;
    }

    private final List<SuggestionInfo> suggestions;

    public SuggestionResult(List<SuggestionInfo> suggestions) {
        this.suggestions = suggestions;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions == null ? Collections.emptyList() : suggestions;
    }
}
