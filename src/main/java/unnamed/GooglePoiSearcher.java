/*
 * Builds one page of places near a position for a PoiListener. searchPoi hands a job to
 * GoogleWebService.run, which runs it on a worker thread. The job follows next_page_token links
 * until none is left, collects every place with its distance from the searched position, then
 * slices out the page asked for. The page, or an empty MapPoiResult when the job throws, is
 * delivered on the main thread. The listener field is read only when the answer arrives, so a
 * listener set after the call still receives it.
 */
package unnamed;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Keyword search near a position on Google's Places nearby search, nearest first. Google pages
 * with tokens of its own, so every page is fetched and the page asked for is cut from them. An
 * answer with an error reaches the listener as an empty page.
 */
public class GooglePoiSearcher {
    private static final String NEARBY_SEARCH = "/maps/api/place/nearbysearch/json";

    private MapPoiSearchManager.PoiListener listener;

    public void setListener(MapPoiSearchManager.PoiListener listener) {
        this.listener = listener;
    }

    public void searchPoi(final MapPosition currentPosition, final String keyWords, final int currentPage,
            final int capacity) {
        GoogleWebService.run(() -> {
            List<MapPoiResult.Poi> all = new ArrayList<>();
            // The first request carries the position, distance ranking and keyword. Later requests
            // carry only the page token, which is how the retry loop below tells them apart.
            String query = "location=" + GoogleWebService.latLng(currentPosition.latitude, currentPosition.longitude)
                    + "&rankby=distance&keyword=" + URLEncoder.encode(keyWords, "UTF-8");
            while (query != null) {
                JSONObject answer = GoogleWebService.get(NEARBY_SEARCH, query);
                // A next_page_token works only a little while after it is given; until then the
                // answer is INVALID_REQUEST.
                for (int tries = 0; query.startsWith("pagetoken=") && tries < 5
                        && "INVALID_REQUEST".equals(answer.optString("status")); tries++) {
                    // The loop waits one second up to five times. If the token is still not
                    // accepted, the status check below throws and the whole search ends empty.
                    Thread.sleep(1000);
                    answer = GoogleWebService.get(NEARBY_SEARCH, query);
                }
                String status = answer.optString("status");
                // ZERO_RESULTS is a normal empty answer. Any other status throws, so run delivers
                // the empty MapPoiResult and the places from earlier pages are dropped as well.
                if (!"OK".equals(status) && !"ZERO_RESULTS".equals(status)) {
                    throw new IOException("Places nearby search answered " + status);
                }
                JSONArray results = answer.optJSONArray("results");
                // A missing results array gives null, and the loop then adds nothing for that
                // page.
                for (int i = 0; results != null && i < results.length(); i++) {
                    JSONObject place = results.getJSONObject(i);
                    MapPoiResult.Poi poi = new MapPoiResult.Poi();
                    poi.name = place.optString("name");
                    poi.address = place.optString("vicinity");
                    poi.position = GoogleWebService.position(place.getJSONObject("geometry").getJSONObject("location"));
                    // The distance is computed on the device from the two positions, not read from
                    // the answer; for example, 123.6 m rounds to 124.
                    float[] distance = new float[1];
                    Location.distanceBetween(currentPosition.latitude, currentPosition.longitude,
                            poi.position.latitude, poi.position.longitude, distance);
                    poi.distance = Math.round(distance[0]);
                    all.add(poi);
                }
                String token = answer.optString("next_page_token");
                // When next_page_token is missing, the query becomes null and the loop ends.
                query = token.isEmpty() ? null : "pagetoken=" + URLEncoder.encode(token, "UTF-8");
            }
            MapPoiResult result = new MapPoiResult();
            result.pageNum = currentPage;
            // totalNum counts every place fetched over all pages, not just the slice.
            result.totalNum = all.size();
            // currentPage counts from 0. For example, page 2 with capacity 10 takes places 20 to
            // 29, and a page past the end gives an empty list while totalNum still holds the full
            // count.
            int from = Math.min(all.size(), currentPage * capacity);
            result.pois.addAll(all.subList(from, Math.min(all.size(), from + capacity)));
            return result;
        }, new MapPoiResult(), result -> {
            // A listener that is null at delivery time drops the page.
            if (listener != null) {
                listener.onGetPoiResult(result);
            }
        });
    }
}
