package unnamed;

/**
 * A transit route, for RoutePlanner.RouteResultListener.onGetTransitRouteResult.
 */
public class TransitRouteResult extends MapRouteResult {
}
