// Own code shared by the stand-ins of Baidu's map search (com.baidu.mapapi.search.*) and of
// Google's Places and Directions web services (GoogleMapsServer): they answer from a list of
// places handed to them and from straight lines between two points.
package standin;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MapStandIn {

    public static class Place {
        public final String name;
        public final String address;
        public final double latitude;
        public final double longitude;

        public Place(String name, String address, double latitude, double longitude) {
            this.name = name;
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public static class Hit {
        public final Place place;
        public final int distance;

        Hit(Place place, int distance) {
            this.place = place;
            this.distance = distance;
        }
    }

    /** The places whose name or address holds the keyword, nearest to the position first. */
    public static List<Hit> nearby(List<Place> places, double latitude, double longitude, String keyword) {
        String word = keyword.toLowerCase(Locale.ROOT);
        List<Hit> hits = new ArrayList<>();
        for (Place place : places) {
            if (place.name.toLowerCase(Locale.ROOT).contains(word)
                    || place.address.toLowerCase(Locale.ROOT).contains(word)) {
                hits.add(new Hit(place, distance(latitude, longitude, place.latitude, place.longitude)));
            }
        }
        Collections.sort(hits, (a, b) -> Integer.compare(a.distance, b.distance));
        return hits;
    }

    /** Page number page (from 0) of capacity items. */
    public static <T> List<T> page(List<T> all, int page, int capacity) {
        int from = Math.min(all.size(), page * capacity);
        return all.subList(from, Math.min(all.size(), from + capacity));
    }

    /** Metres along the earth between two points. */
    public static int distance(double startLat, double startLng, double endLat, double endLng) {
        float[] result = new float[1];
        Location.distanceBetween(startLat, startLng, endLat, endLng, result);
        return Math.round(result[0]);
    }

    /** Seconds to go the distance by mode "walking", "transit" or "driving"; -1 for another mode. */
    public static int duration(int distance, String mode) {
        double metresPerSecond;
        switch (mode) {
            case "walking": metresPerSecond = 1.25; break;
            case "transit": metresPerSecond = 6; break;
            case "driving": metresPerSecond = 11; break;
            default: return -1;
        }
        return (int) Math.round(distance / metresPerSecond);
    }
}
