// Stand-in for the Baidu Map SDK (not served here): the parameters of a place suggestion query.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;

public class SuggestionSearchOption {
    public String keyword;
    public String city;
    public boolean cityLimit;
    public LatLng location;

    public SuggestionSearchOption keyword(String keyword) { this.keyword = keyword; return this; }
    public SuggestionSearchOption city(String city) { this.city = city; return this; }
    public SuggestionSearchOption citylimit(boolean cityLimit) { this.cityLimit = cityLimit; return this; }
    public SuggestionSearchOption location(LatLng location) { this.location = location; return this; }
}
