package unnamed;

/**
 * A point on the map, in degrees.
 */
public class MapPosition {
    public double latitude;
    public double longitude;

    public MapPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
