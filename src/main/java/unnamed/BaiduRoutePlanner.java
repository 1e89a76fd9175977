/*
 * Converts Baidu's walking, transit and driving route answers into the app's WalkingRouteResult,
 * TransitRouteResult and DrivingRouteResult through one generic fill. The constructor registers
 * this object on the RoutePlanSearch; the RoutePlanner listener is set afterwards, and each
 * callback is dropped while it is still null.
 */
package unnamed;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;

import java.util.List;

/**
 * Listens on the RoutePlanSearch that RoutePlanner searches on and hands the first route of each
 * answer to the RouteResultListener. An answer with an error arrives as an empty route.
 */
public class BaiduRoutePlanner implements OnGetRoutePlanResultListener {
    private RoutePlanner.RouteResultListener listener;

    public BaiduRoutePlanner(RoutePlanSearch search) {
        // No reference to the search is kept; the object only registers itself to receive its
        // answers.
        search.setOnGetRoutePlanResultListener(this);
    }

    public void setRouteResultListener(RoutePlanner.RouteResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGetWalkingRouteResult(com.baidu.mapapi.search.route.WalkingRouteResult result) {
        if (listener != null) {
            listener.onGetWalkingRouteResult(fill(new WalkingRouteResult(), result, result.getRouteLines()));
        }
    }

    @Override
    public void onGetTransitRouteResult(com.baidu.mapapi.search.route.TransitRouteResult result) {
        if (listener != null) {
            listener.onGetTransitRouteResult(fill(new TransitRouteResult(), result, result.getRouteLines()));
        }
    }

    @Override
    public void onGetDrivingRouteResult(com.baidu.mapapi.search.route.DrivingRouteResult result) {
        if (listener != null) {
            listener.onGetDrivingRouteResult(fill(new DrivingRouteResult(), result, result.getRouteLines()));
        }
    }

    /**
     * T lets each callback get back its own result type while all three share one conversion.
     * result supplies the error code, and lines supplies the routes.
     */
    private static <T extends MapRouteResult> T fill(T route, SearchResult result,
            List<? extends RouteLine<? extends RouteStep>> lines) {
        // In these cases the route is returned with its default distance and duration and no
        // steps.
        if (result.error != SearchResult.ERRORNO.NO_ERROR || lines == null || lines.isEmpty()) {
            return route;
        }
        RouteLine<? extends RouteStep> line = lines.get(0);
        // The route totals come from the line itself and are not summed from its steps.
        route.distance = line.getDistance();
        route.duration = line.getDuration();
        for (RouteStep routeStep : line.getAllStep()) {
            List<LatLng> points = routeStep.getWayPoints();
            MapRouteResult.Step step = new MapRouteResult.Step();
            // A step starts at its first waypoint and ends at its last; for three waypoints, start
            // is points[0] and end is points[2], and the middle one is not kept. With a single
            // waypoint, start equals end.
            step.start = new MapPosition(points.get(0).latitude, points.get(0).longitude);
            step.end = new MapPosition(points.get(points.size() - 1).latitude, points.get(points.size() - 1).longitude);
            // Each step keeps the distance and duration Baidu gives it.
            step.distance = routeStep.getDistance();
            step.duration = routeStep.getDuration();
            route.steps.add(step);
        }
        return route;
    }
}
