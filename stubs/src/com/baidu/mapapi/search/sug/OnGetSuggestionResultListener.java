// Stand-in for the Baidu Map SDK (not served here): receives the result of a suggestion query.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
