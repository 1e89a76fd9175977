// Stand-in for com.baidu.mapapi.search.route.WalkingRouteResult of the Baidu map SDK: the answer to a
// walking route search.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class WalkingRouteResult extends SearchResult {
    List<WalkingRouteLine> routeLines;

    /** The routes found; null when the answer has an error. */
    public List<WalkingRouteLine> getRouteLines() {
        return routeLines;
    }
}
