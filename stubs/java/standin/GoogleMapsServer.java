// Stand-in for Google's Places nearby search and Directions web services (maps.googleapis.com) on
// this machine (JDK HttpServer). It answers in Google's JSON shapes from what it is given: the
// places handed in, filtered by keyword, nearest first, pageSize a page (Google's is 20) with a
// next_page_token for the rest; a one-step straight-line route at the mode's speed (MapStandIn).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleMapsServer {
    private final HttpServer server;
    private final List<MapStandIn.Place> places;
    private final int pageSize;

    private interface Service {
        JSONObject answer(Map<String, String> query) throws JSONException;
    }

    /** Listens on 127.0.0.1 at port (0 takes a free one). */
    public GoogleMapsServer(int port, List<MapStandIn.Place> places, int pageSize) throws IOException {
        this.places = new ArrayList<>(places);
        this.pageSize = pageSize;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        serve("/maps/api/place/nearbysearch/json", this::nearbySearch);
        serve("/maps/api/directions/json", this::directions);
    }

    /** GoogleMapsServer port places-file; each line of the file is name TAB address TAB latitude TAB longitude. */
    public static void main(String[] args) throws IOException {
        List<MapStandIn.Place> places = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            String[] field = line.split("\t");
            if (field.length == 4) {
                places.add(new MapStandIn.Place(field[0], field[1], Double.parseDouble(field[2]),
                        Double.parseDouble(field[3])));
            }
        }
        GoogleMapsServer server = new GoogleMapsServer(Integer.parseInt(args[0]), places, 20);
        server.start();
        System.out.println("Google map services with " + places.size() + " places at http://127.0.0.1:"
                + server.getPort());
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(String path, Service service) {
        server.createContext(path, exchange -> {
            JSONObject answer;
            try {
                answer = service.answer(query(exchange));
            } catch (JSONException | RuntimeException e) {
                answer = new JSONObject(Collections.singletonMap("status", "INVALID_REQUEST"));
            }
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /**
     * The key and radius parameters are ignored here, whereas Google refuses a request without a
     * valid key and needs a radius unless rankby=distance is given.
     */
    private JSONObject nearbySearch(Map<String, String> query) throws JSONException {
        String location = query.get("location");
        String keyword = query.get("keyword");
        int page = 0;
        String token = query.get("pagetoken");
        if (token != null) {
            String[] asked = new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8).split("\n", 3);
            page = Integer.parseInt(asked[0]);
            location = asked[1];
            keyword = asked[2];
        }
        double[] at = latLng(location);
        List<MapStandIn.Hit> hits = MapStandIn.nearby(places, at[0], at[1], keyword);
        JSONArray results = new JSONArray();
        for (MapStandIn.Hit hit : MapStandIn.page(hits, page, pageSize)) {
            results.put(new JSONObject().put("name", hit.place.name).put("vicinity", hit.place.address)
                    .put("geometry", new JSONObject().put("location",
                            location(hit.place.latitude, hit.place.longitude))));
        }
        JSONObject answer = new JSONObject().put("status", hits.isEmpty() ? "ZERO_RESULTS" : "OK")
                .put("results", results);
        // A token is issued for every further page and works at once, whereas Google stops at 60
        // results and its token only works after a short delay.
        if ((page + 1) * pageSize < hits.size()) {
            String next = (page + 1) + "\n" + location + "\n" + keyword;
            answer.put("next_page_token", Base64.getUrlEncoder().encodeToString(next.getBytes(StandardCharsets.UTF_8)));
        }
        return answer;
    }

    private JSONObject directions(Map<String, String> query) throws JSONException {
        // Points must be "lat,lng" here, or the request gets INVALID_REQUEST; Google also takes
        // addresses and place IDs.
        double[] from = latLng(query.get("origin"));
        double[] to = latLng(query.get("destination"));
        String mode = query.containsKey("mode") ? query.get("mode") : "driving";
        int distance = MapStandIn.distance(from[0], from[1], to[0], to[1]);
        int duration = MapStandIn.duration(distance, mode);
        // Only walking, transit and driving are planned here; Google also plans bicycling, which
        // gets INVALID_REQUEST here.
        if (duration < 0) {
            return new JSONObject().put("status", "INVALID_REQUEST");
        }
        // The route is one straight step with no polyline, unlike Google, which follows roads in
        // many steps.
        JSONObject step = new JSONObject().put("travel_mode", mode.toUpperCase());
        JSONObject leg = new JSONObject().put("steps", new JSONArray().put(step));
        for (JSONObject part : new JSONObject[] {step, leg}) {
            part.put("distance", new JSONObject().put("value", distance))
                    .put("duration", new JSONObject().put("value", duration))
                    .put("start_location", location(from[0], from[1]))
                    .put("end_location", location(to[0], to[1]));
        }
        return new JSONObject().put("status", "OK")
                .put("routes", new JSONArray().put(new JSONObject().put("legs", new JSONArray().put(leg))));
    }

    private static JSONObject location(double latitude, double longitude) throws JSONException {
        return new JSONObject().put("lat", latitude).put("lng", longitude);
    }

    private static double[] latLng(String text) {
        String[] part = text.split(",");
        return new double[] {Double.parseDouble(part[0].trim()), Double.parseDouble(part[1].trim())};
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }
}
