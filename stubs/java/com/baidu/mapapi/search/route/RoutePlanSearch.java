// Stand-in for com.baidu.mapapi.search.route.RoutePlanSearch of the Baidu map SDK. It plans one
// straight-line step between the two ends at the mode's speed (standin.MapStandIn) and, like the
// SDK, answers later on the main thread.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.Collections;

import standin.MapStandIn;

public class RoutePlanSearch {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /**
     * Each search here returns true without checking anything, whereas the SDK's return value
     * tells whether the request was sent.
     */
    public boolean drivingSearch(DrivingRoutePlanOption option) {
        DrivingRouteResult result = new DrivingRouteResult();
        result.routeLines = Collections.singletonList(plan(new DrivingRouteLine(),
                new DrivingRouteLine.DrivingStep(), option.mFrom, option.mTo, "driving"));
        answer(() -> listener.onGetDrivingRouteResult(result));
        return true;
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        TransitRouteResult result = new TransitRouteResult();
        result.routeLines = Collections.singletonList(plan(new TransitRouteLine(),
                new TransitRouteLine.TransitStep(), option.mFrom, option.mTo, "transit"));
        answer(() -> listener.onGetTransitRouteResult(result));
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        WalkingRouteResult result = new WalkingRouteResult();
        result.routeLines = Collections.singletonList(plan(new WalkingRouteLine(),
                new WalkingRouteLine.WalkingStep(), option.mFrom, option.mTo, "walking"));
        answer(() -> listener.onGetWalkingRouteResult(result));
        return true;
    }

    private static <L extends RouteLine<S>, S extends RouteStep> L plan(L line, S step,
            PlanNode from, PlanNode to, String mode) {
        LatLng start = from.getLocation();
        LatLng end = to.getLocation();
        int distance = MapStandIn.distance(start.latitude, start.longitude, end.latitude, end.longitude);
        return RouteLine.oneStep(line, step, start, end, distance, MapStandIn.duration(distance, mode));
    }

    private void answer(Runnable delivery) {
        mainHandler.post(() -> {
            if (listener != null) {
                delivery.run();
            }
        });
    }
}
