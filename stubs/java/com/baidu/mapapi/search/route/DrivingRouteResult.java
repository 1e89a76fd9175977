// Stand-in for com.baidu.mapapi.search.route.DrivingRouteResult of the Baidu map SDK: the answer to a
// driving route search.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {
    List<DrivingRouteLine> routeLines;

    /** The routes found; null when the answer has an error. */
    public List<DrivingRouteLine> getRouteLines() {
        return routeLines;
    }
}
