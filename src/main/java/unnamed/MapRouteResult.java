package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A route between two points as the planners hand it to RoutePlanner.RouteResultListener. An
 * answer with an error arrives as an empty route: no steps, distance and duration 0.
 */
public class MapRouteResult {
    /** Metres. */
    public int distance;
    /** Seconds. */
    public int duration;
    public List<Step> steps = new ArrayList<>();

    public static class Step {
        public MapPosition start;
        public MapPosition end;
        public int distance;
        public int duration;
    }
}
