// Stand-in for com.baidu.mapapi.search.core.RouteStep of the Baidu map SDK: one leg of a route.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteStep {
    int distance;
    int duration;
    List<LatLng> wayPoints;

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public List<LatLng> getWayPoints() {
        return wayPoints;
    }
}
