/*
 * Turns a start and a destination into a route for RoutePlanner.RouteResultListener. Each public
 * method passes the generic search its travel mode, a result to fill, a separate empty result for
 * failures and the matching listener call. search fetches the directions on a worker thread
 * through GoogleWebService.run and delivers the result on the main thread.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Transit, walking and driving routes on Google's Directions service. The first route's leg is
 * handed to the RouteResultListener; an answer with an error arrives as an empty route.
 */
public class GoogleRoutePlanner {
    private RoutePlanner.RouteResultListener listener;

    public void setRouteResultListener(RoutePlanner.RouteResultListener listener) {
        this.listener = listener;
    }

    public void searchDriving(double startLat, double startLng, double destLat, double destLng) {
        // The two objects are distinct. The first is filled by the worker; the second is delivered
        // untouched when anything throws, so a half-filled route never reaches the listener.
        search("driving", startLat, startLng, destLat, destLng, new DrivingRouteResult(), new DrivingRouteResult(),
                result -> listener.onGetDrivingRouteResult(result));
    }

    public void searchTransit(double startLat, double startLng, double destLat, double destLng) {
        search("transit", startLat, startLng, destLat, destLng, new TransitRouteResult(), new TransitRouteResult(),
                result -> listener.onGetTransitRouteResult(result));
    }

    public void searchWalking(double startLat, double startLng, double destLat, double destLng) {
        search("walking", startLat, startLng, destLat, destLng, new WalkingRouteResult(), new WalkingRouteResult(),
                result -> listener.onGetWalkingRouteResult(result));
    }

    private <T extends MapRouteResult> void search(String mode, double startLat, double startLng,
            double destLat, double destLng, final T route, T empty, GoogleWebService.Answer<T> answer) {
        // The query is built before the worker starts. latLng writes plain decimals, without
        // exponents.
        final String query = "origin=" + GoogleWebService.latLng(startLat, startLng)
                + "&destination=" + GoogleWebService.latLng(destLat, destLng) + "&mode=" + mode;
        GoogleWebService.run(() -> {
            JSONObject directions = GoogleWebService.get("/maps/api/directions/json", query);
            // Any status other than OK, including ZERO_RESULTS, throws, and the empty result is
            // delivered instead.
            if (!"OK".equals(directions.optString("status"))) {
                throw new IOException("Directions answered " + directions.optString("status"));
            }
            // Only the first route and its first leg are read. getJSONArray and getJSONObject
            // throw on a missing key or index, which also ends in the empty result.
            JSONObject leg = directions.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0);
            // The numeric value fields give metres for distance and seconds for duration, as
            // MapRouteResult documents.
            route.distance = leg.getJSONObject("distance").getInt("value");
            route.duration = leg.getJSONObject("duration").getInt("value");
            JSONArray steps = leg.getJSONArray("steps");
            for (int i = 0; i < steps.length(); i++) {
                JSONObject json = steps.getJSONObject(i);
                MapRouteResult.Step step = new MapRouteResult.Step();
                step.start = GoogleWebService.position(json.getJSONObject("start_location"));
                step.end = GoogleWebService.position(json.getJSONObject("end_location"));
                step.distance = json.getJSONObject("distance").getInt("value");
                step.duration = json.getJSONObject("duration").getInt("value");
                route.steps.add(step);
            }
            return route;
        }, empty, result -> {
            // listener is checked at delivery because the answer lambdas call it directly.
            if (listener != null) {
                answer.deliver(result);
            }
        });
    }
}
