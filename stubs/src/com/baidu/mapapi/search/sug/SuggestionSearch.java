// Stand-in for the Baidu Map SDK (not served here). Without the SDK's search service nothing can
// be suggested, so every query reports an empty result to its listener.
package com.baidu.mapapi.search.sug;

import java.util.Collections;

public class SuggestionSearch {
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (listener != null) listener.onGetSuggestionResult(new SuggestionResult(Collections.<SuggestionResult.SuggestionInfo>emptyList()));
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
