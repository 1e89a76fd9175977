package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of places found near a position, nearest first. An empty page with totalNum 0 also
 * stands for an answer with an error.
 */
public class MapPoiResult {
    public List<Poi> pois = new ArrayList<>();
    /** The page asked for, counted from 0. */
    public int pageNum;
    /** How many places matched, over all pages. */
    public int totalNum;

    public static class Poi {
        public String name;
        public String address;
        public MapPosition position;
        /** Metres from the position searched around. */
        public int distance;
    }
}
