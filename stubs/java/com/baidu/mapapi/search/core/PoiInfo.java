// Stand-in for com.baidu.mapapi.search.core.PoiInfo of the Baidu map SDK: one place found.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public LatLng location;
    /** Metres from the position searched around. */
    public int distance;
}
