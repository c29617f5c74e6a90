/*
 * Sends abroad place searches (administrative region, around, detail, suggestion and polygon) as
 * signed asynchronous requests. Each search method follows the same path. It drops the call if the
 * callback is null and reports onError for a missing option or key field. It then copies the
 * option into a params object stamped with the current time in seconds, attaches an auth token and
 * signs the params with the raw phone info. Finally it obtains the API service through getApi and
 * issues the request. getApi keeps one service object per API class in serviceCache, fetched from
 * the HttpManager registered under id 1, and each checked failure before sending ends in one
 * callback.onError call.
 */
package com.baidu.platform.core.poi.search;

import android.text.TextUtils;

import com.baidu.mapapi.http.HttpClient;
import com.baidu.mapapi.http.wrapper.AsyncResponse;
import com.baidu.mapapi.http.wrapper.HttpManager;
import com.baidu.mapapi.http.wrapper.SignUtils;
import com.baidu.mapapi.search.poi.abroad.AbroadPlaceAdministrativeRegionOption;
import com.baidu.mapapi.search.poi.abroad.AbroadPlaceAroundRegionOption;
import com.baidu.mapapi.search.poi.abroad.AbroadPlaceDetailOption;
import com.baidu.mapapi.search.poi.abroad.AbroadPlacePolygonRegionOption;
import com.baidu.mapapi.search.poi.abroad.AbroadPlaceSuggestOption;
import com.baidu.mapapi.search.poi.abroad.IAbroadPlaceSearch;
import com.baidu.mapapi.search.poi.abroad.bean.AbroadAdministrativeRegionParams;
import com.baidu.mapapi.search.poi.abroad.bean.AbroadAroundRegionParams;
import com.baidu.mapapi.search.poi.abroad.bean.AbroadPlaceDetailParams;
import com.baidu.mapapi.search.poi.abroad.bean.AbroadPlaceDetailResponse;
import com.baidu.mapapi.search.poi.abroad.bean.AbroadPlaceResponse;
import com.baidu.mapapi.search.poi.abroad.bean.AbroadPlaceSuggestParams;
import com.baidu.mapapi.search.poi.abroad.bean.AbroadPlaceSuggestResponse;
import com.baidu.mapapi.search.poi.abroad.bean.AbroadPolygonRegionParams;
import com.baidu.mapsdkplatform.comapi.util.PermissionCheck;
import com.baidu.platform.util.HttpManagerRegistry;

import java.util.HashMap;
import java.util.Map;

import unnamed.SearchCallback;

public class AbroadPlaceSearchImpl implements IAbroadPlaceSearch {

    /**
     * Returns the one instance held by SingletonHolder, which the JVM creates on first access of
     * that holder class, so creation needs no explicit locking.
     */
    public static AbroadPlaceSearchImpl getInstance() {
        return AbroadPlaceSearchImpl.SingletonHolder.instance;
    }

    @Override
    public void searchAbroadAdministrativeRegionPlace(AbroadPlaceAdministrativeRegionOption option, SearchCallback callback) {
        // With no callback there is nowhere to report results, so the call returns without
        // building or sending anything.
        if (callback == null) {
            return;
        }
        // A null option or an empty query is rejected before any token, signing or network work.
        if (option == null || TextUtils.isEmpty(option.getQuery())) {
            callback.onError();
            return;
        } else {
            AbroadAdministrativeRegionParams requestParams = new AbroadAdministrativeRegionParams();
            // The params are filled from the option first, and the timestamp, token and sign are
            // then added in that order.
            requestParams.apply(option);
            // The timestamp is in whole seconds: 12,345 ms becomes 12.
            requestParams.setTimestamp(System.currentTimeMillis() / 1000);
            // phoneInfo is read once and used both for signing and as the request's second
            // argument, so the signed values and the sent values come from the same map.
            String token = HttpClient.getAuthToken();
            Map<String, String> phoneInfo = HttpClient.getPhoneInfoRaw();
            // With no cached token, PermissionCheck.permissionCheck is run; any nonzero result
            // reports onError, while 0 means the token is read again from HttpClient.
            if (TextUtils.isEmpty(token)) {
                int result = PermissionCheck.permissionCheck();
                if (result != 0) {
                    callback.onError();
                    return;
                } else {
                    token = HttpClient.getAuthToken();
                }
            }
            // The token is set before signParams runs, so the params it receives already carry the
            // token and the timestamp.
            requestParams.setToken(token);
            try {
                // Any exception from signing reports onError, and no request is sent.
                String sign = SignUtils.signParams(requestParams, phoneInfo, true);
                requestParams.setSign(sign);
            } catch (Exception e) {
                callback.onError();
                return;
            }
            // Service id 1 picks the HttpManager in HttpManagerRegistry; a null result means no
            // service is available and is reported as onError.
            AbroadPlaceApi api = getApi(AbroadPlaceApi.class, 1);
            if (api == null) {
                callback.onError();
                return;
            }
            // The reply is delivered to the callback registered on the returned AsyncResponse.
            AsyncResponse<AbroadPlaceResponse> resp = api.searchAdministrativeRegion(requestParams, phoneInfo);
            resp.setCallback(new AsyncResponse.Callback<AbroadPlaceResponse>() {

                @Override
                public void onSuccess(AbroadPlaceResponse response) {
                    throw new NullPointerException();
                }

                @Override
                public void onFailed(Throwable e) {
                    e.getMessage();
                    throw new NullPointerException();
                }
            });
        }
    }

    /**
     * Follows the same pipeline as the administrative-region search, differing only in the params
     * type and in calling searchAroundRegion.
     */
    @Override
    public void searchAbroadAroundRegionPlace(AbroadPlaceAroundRegionOption option, SearchCallback callback) {
        if (callback == null) {
            return;
        }
        if (option == null || TextUtils.isEmpty(option.getQuery())) {
            callback.onError();
            return;
        } else {
            AbroadAroundRegionParams requestParams = new AbroadAroundRegionParams();
            requestParams.apply(option);
            requestParams.setTimestamp(System.currentTimeMillis() / 1000);
            String token = HttpClient.getAuthToken();
            Map<String, String> phoneInfo = HttpClient.getPhoneInfoRaw();
            if (TextUtils.isEmpty(token)) {
                int result = PermissionCheck.permissionCheck();
                if (result != 0) {
                    callback.onError();
                    return;
                } else {
                    token = HttpClient.getAuthToken();
                }
            }
            requestParams.setToken(token);
            try {
                String sign = SignUtils.signParams(requestParams, phoneInfo, true);
                requestParams.setSign(sign);
            } catch (Exception e) {
                callback.onError();
                return;
            }
            AbroadPlaceApi api = getApi(AbroadPlaceApi.class, 1);
            if (api == null) {
                callback.onError();
                return;
            }
            // The around-region request uses the same AbroadPlaceResponse type as the
            // administrative and polygon searches.
            AsyncResponse<AbroadPlaceResponse> resp = api.searchAroundRegion(requestParams, phoneInfo);
            resp.setCallback(new AsyncResponse.Callback<AbroadPlaceResponse>() {

                @Override
                public void onSuccess(AbroadPlaceResponse response) {
                    throw new NullPointerException();
                }

                @Override
                public void onFailed(Throwable e) {
                    e.getMessage();
                    throw new NullPointerException();
                }
            });
        }
    }

    /**
     * Looks up place details by uid rather than by query, otherwise following the shared pipeline.
     */
    @Override
    public void searchAbroadPlaceDetail(AbroadPlaceDetailOption option, SearchCallback callback) {
        if (callback == null) {
            return;
        }
        // The key field here is getUids, and an empty uid string is rejected with onError.
        if (option == null || TextUtils.isEmpty(option.getUids())) {
            callback.onError();
            return;
        } else {
            AbroadPlaceDetailParams requestParams = new AbroadPlaceDetailParams();
            requestParams.apply(option);
            requestParams.setTimestamp(System.currentTimeMillis() / 1000);
            String token = HttpClient.getAuthToken();
            Map<String, String> phoneInfo = HttpClient.getPhoneInfoRaw();
            if (TextUtils.isEmpty(token)) {
                int result = PermissionCheck.permissionCheck();
                if (result != 0) {
                    callback.onError();
                    return;
                } else {
                    token = HttpClient.getAuthToken();
                }
            }
            requestParams.setToken(token);
            try {
                String sign = SignUtils.signParams(requestParams, phoneInfo, true);
                requestParams.setSign(sign);
            } catch (Exception e) {
                callback.onError();
                return;
            }
            AbroadPlaceApi api = getApi(AbroadPlaceApi.class, 1);
            if (api == null) {
                callback.onError();
                return;
            }
            // Detail replies use their own AbroadPlaceDetailResponse type.
            AsyncResponse<AbroadPlaceDetailResponse> resp = api.searchDetail(requestParams, phoneInfo);
            resp.setCallback(new AsyncResponse.Callback<AbroadPlaceDetailResponse>() {

                @Override
                public void onSuccess(AbroadPlaceDetailResponse response) {
                    throw new NullPointerException();
                }

                @Override
                public void onFailed(Throwable e) {
                    e.getMessage();
                    throw new NullPointerException();
                }
            });
        }
    }

    /**
     * Suggestion search is the only one of the five that does not require a non-empty field on the
     * option.
     */
    @Override
    public void searchAbroadPlaceSuggestion(AbroadPlaceSuggestOption option, SearchCallback callback) {
        if (callback == null) {
            return;
        }
        // Only a null option is rejected; an option with an empty query still goes on to signing
        // and the request.
        if (option == null) {
            callback.onError();
            return;
        } else {
            AbroadPlaceSuggestParams requestParams = new AbroadPlaceSuggestParams();
            requestParams.apply(option);
            requestParams.setTimestamp(System.currentTimeMillis() / 1000);
            String token = HttpClient.getAuthToken();
            Map<String, String> phoneInfo = HttpClient.getPhoneInfoRaw();
            if (TextUtils.isEmpty(token)) {
                int result = PermissionCheck.permissionCheck();
                if (result != 0) {
                    callback.onError();
                    return;
                } else {
                    token = HttpClient.getAuthToken();
                }
            }
            requestParams.setToken(token);
            try {
                String sign = SignUtils.signParams(requestParams, phoneInfo, true);
                requestParams.setSign(sign);
            } catch (Exception e) {
                callback.onError();
                return;
            }
            AbroadPlaceApi api = getApi(AbroadPlaceApi.class, 1);
            if (api == null) {
                callback.onError();
                return;
            }
            AsyncResponse<AbroadPlaceSuggestResponse> resp = api.searchSuggestion(requestParams, phoneInfo);
            resp.setCallback(new AsyncResponse.Callback<AbroadPlaceSuggestResponse>() {

                @Override
                public void onSuccess(AbroadPlaceSuggestResponse response) {
                    throw new NullPointerException();
                }

                @Override
                public void onFailed(Throwable e) {
                    e.getMessage();
                    throw new NullPointerException();
                }
            });
        }
    }

    /**
     * Polygon-region search follows the shared pipeline with AbroadPolygonRegionParams.
     */
    @Override
    public void searchAbroadPolygonRegionPlace(AbroadPlacePolygonRegionOption option, SearchCallback callback) {
        if (callback == null) {
            return;
        }
        if (option == null || TextUtils.isEmpty(option.getQuery())) {
            // No return follows onError here; the else branch alone keeps an invalid option from
            // reaching the request.
            callback.onError();
        } else {
            AbroadPolygonRegionParams requestParams = new AbroadPolygonRegionParams();
            requestParams.apply(option);
            requestParams.setTimestamp(System.currentTimeMillis() / 1000);
            String token = HttpClient.getAuthToken();
            Map<String, String> phoneInfo = HttpClient.getPhoneInfoRaw();
            if (TextUtils.isEmpty(token)) {
                int result = PermissionCheck.permissionCheck();
                if (result != 0) {
                    callback.onError();
                    return;
                } else {
                    token = HttpClient.getAuthToken();
                }
            }
            requestParams.setToken(token);
            try {
                String sign = SignUtils.signParams(requestParams, phoneInfo, true);
                requestParams.setSign(sign);
            } catch (Exception e) {
                callback.onError();
                return;
            }
            AbroadPlaceApi api = getApi(AbroadPlaceApi.class, 1);
            if (api == null) {
                callback.onError();
                return;
            }
            // The request is issued through searchPolygonRegion with the same signed params and
            // phone info.
            AsyncResponse<AbroadPlaceResponse> resp = api.searchPolygonRegion(requestParams, phoneInfo);
            resp.setCallback(new AsyncResponse.Callback<AbroadPlaceResponse>() {

                @Override
                public void onSuccess(AbroadPlaceResponse response) {
                    throw new NullPointerException();
                }

                @Override
                public void onFailed(Throwable e) {
                    e.getMessage();
                    throw new NullPointerException();
                }
            });
        }
    }

    /**
     * Holds API service objects keyed by their interface class, filled lazily by getApi.
     */
    private final Map<Class<?>, Object> serviceCache = new HashMap<>();

    /**
     * 获取 API Service 实例，按 Class 缓存
     *
     * @param clazz     API Service Class
     * @param serviceId HttpManager 的编号
     * @return API Service实例
     */
    @SuppressWarnings("unchecked")
    private <T> T getApi(Class<T> clazz, int serviceId) {
        // A null class yields null, which every caller turns into onError.
        if (clazz == null) {
            return null;
        }
        // containsKey is used rather than a null check on get, so a null service stored earlier is
        // returned as null without asking the registry again.
        if (serviceCache.containsKey(clazz)) {
            return (T) serviceCache.get(clazz);
        }
        HttpManager httpManager = HttpManagerRegistry.getInstance().getHttpManager(serviceId);
        // When no HttpManager is registered under serviceId nothing is cached, so a later call
        // tries the registry again.
        if (httpManager != null) {
            Object api = httpManager.getApiInstance(clazz);
            serviceCache.put(clazz, api);
            return (T) api;
        }
        return null;
    }

    /**
     * Holds the lazily created singleton returned by getInstance.
     */
    public static final class SingletonHolder {
        static final AbroadPlaceSearchImpl instance = new AbroadPlaceSearchImpl();
    }
}
