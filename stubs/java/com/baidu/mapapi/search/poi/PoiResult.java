// Stand-in for com.baidu.mapapi.search.poi.PoiResult of the Baidu map SDK: one page of places.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    List<PoiInfo> pois;
    int currentPageNum;
    int totalPoiNum;

    /** The places of this page; null when the answer has an error. */
    public List<PoiInfo> getAllPoi() {
        return pois;
    }

    public int getCurrentPageNum() {
        return currentPageNum;
    }

    public int getTotalPoiNum() {
        return totalPoiNum;
    }
}
