// Stand-in for com.baidu.mapapi.model.LatLng of the Baidu map SDK (not to be had here).
package com.baidu.mapapi.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
