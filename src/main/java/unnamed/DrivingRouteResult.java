package unnamed;

/**
 * A driving route, for RoutePlanner.RouteResultListener.onGetDrivingRouteResult.
 */
public class DrivingRouteResult extends MapRouteResult {
}
