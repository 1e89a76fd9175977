// Stand-in for com.baidu.mapapi.search.route.TransitRouteResult of the Baidu map SDK: the answer to a
// transit route search.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class TransitRouteResult extends SearchResult {
    List<TransitRouteLine> routeLines;

    /** The routes found; null when the answer has an error. */
    public List<TransitRouteLine> getRouteLines() {
        return routeLines;
    }
}
