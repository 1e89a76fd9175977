/*
 * Runs Baidu's nearby keyword search and converts the answers into the app's MapPoiResult.
 * searchPoi sends a query, and the onGetPoiResult callback copies each PoiInfo into a
 * MapPoiResult.Poi and passes the page to the listener set through setListener.
 */
package unnamed;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

/**
 * Keyword search near a position on the PoiSearch MapPoiSearchManager owns. Baidu answers on the
 * main thread; an answer with an error reaches the listener as an empty page.
 */
public class BaiduPoiSearcher implements OnGetPoiSearchResultListener {
    private final PoiSearch poiSearch;
    private MapPoiSearchManager.PoiListener listener;

    public BaiduPoiSearcher(PoiSearch poiSearch) {
        this.poiSearch = poiSearch;
        // Every search made on this PoiSearch answers through this object's onGetPoiResult.
        poiSearch.setOnGetPoiSearchResultListener(this);
    }

    public void setListener(MapPoiSearchManager.PoiListener listener) {
        this.listener = listener;
    }

    /**
     * The page number and capacity pass through unchanged into Baidu's option.
     */
    public void searchPoi(MapPosition currentPosition, String keyWords, int currentPage, int capacity) {
        poiSearch.searchNearby(new PoiNearbySearchOption()
                .location(new LatLng(currentPosition.latitude, currentPosition.longitude))
                .keyword(keyWords)
                .pageNum(currentPage)
                .pageCapacity(capacity));
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        MapPoiResult poiResult = new MapPoiResult();
        // On an error or a null list, pageNum and totalNum keep MapPoiResult's defaults and pois
        // stays empty.
        if (result.error == SearchResult.ERRORNO.NO_ERROR && result.getAllPoi() != null) {
            poiResult.pageNum = result.getCurrentPageNum();
            poiResult.totalNum = result.getTotalPoiNum();
            for (PoiInfo info : result.getAllPoi()) {
                MapPoiResult.Poi poi = new MapPoiResult.Poi();
                poi.name = info.name;
                poi.address = info.address;
                poi.position = new MapPosition(info.location.latitude, info.location.longitude);
                // The name, address and distance are copied as Baidu reports them; only the
                // location is turned into a MapPosition.
                poi.distance = info.distance;
                poiResult.pois.add(poi);
            }
        }
        // With no listener set, the result is dropped, so searches answered before setListener are
        // lost.
        if (listener != null) {
            listener.onGetPoiResult(poiResult);
        }
    }
}
