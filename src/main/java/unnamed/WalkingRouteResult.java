package unnamed;

/**
 * A walking route, for RoutePlanner.RouteResultListener.onGetWalkingRouteResult.
 */
public class WalkingRouteResult extends MapRouteResult {
}
