package unnamed;

/**
 * Map settings. mapType names the backend the map search and the route planner use:
 * "MAP_TYPE_BAIDU" or "MAP_TYPE_GOOGLE"; any other value leaves both doing nothing.
 */
public class MapConfig {
    public static String mapType = "MAP_TYPE_BAIDU";
    /** Where Google's Places and Directions web services are reached. */
    public static String googleApiUrl = "https://maps.googleapis.com";
    public static String googleApiKey = "";
}
