// Stand-in for com.baidu.mapapi.search.poi.PoiSearch of the Baidu map SDK. It searches the places
// handed to setPlaces (standin.MapStandIn) and, like the SDK, answers later on the main thread;
// nothing found is RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

import standin.MapStandIn;

public class PoiSearch {
    private static List<MapStandIn.Place> places = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    /** Stand-in only: the places every PoiSearch searches. */
    public static void setPlaces(List<MapStandIn.Place> list) {
        places = new ArrayList<>(list);
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        List<MapStandIn.Hit> hits = MapStandIn.nearby(places, option.location.latitude,
                option.location.longitude, option.keyword);
        final PoiResult result = new PoiResult();
        if (hits.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.pois = new ArrayList<>();
            for (MapStandIn.Hit hit : MapStandIn.page(hits, option.pageNum, option.pageCapacity)) {
                PoiInfo info = new PoiInfo();
                info.name = hit.place.name;
                info.address = hit.place.address;
                info.location = new LatLng(hit.place.latitude, hit.place.longitude);
                info.distance = hit.distance;
                result.pois.add(info);
            }
            result.currentPageNum = option.pageNum;
            result.totalPoiNum = hits.size();
        }
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onGetPoiResult(result);
            }
        });
        // This returns true on every call, whereas the SDK's return value tells whether the
        // request was sent.
        return true;
    }

    /** No answer arrives after this. */
    public void destroy() {
        listener = null;
    }
}
