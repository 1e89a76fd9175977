/*
 * Runs map searches and route plans through MapPoiSearchManager and RoutePlanner, once per backend
 * named by the runner's parameters. Before each test, setUp does four things: it gives the same
 * five places to the Baidu PoiSearch and to a local GoogleMapsServer, points MapConfig at that
 * server, sets the map type, and clears both singletons. Answers come back later on the main
 * looper, so each call is followed by await. Expected distances come from
 * Location.distanceBetween, so the asserts compare against the same rounded metres the code should
 * report.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Looper;

import com.baidu.mapapi.search.poi.PoiSearch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.GoogleMapsServer;
import standin.MapStandIn.Place;

/** Map search and routes as a map screen calls them, on each backend. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MapSearchTest {
    /**
     * Three of the five names contain "cafe" in some case. From HERE, Cafe Lumen is about 222 m
     * north, Book Cafe about 341 m east and Cafe Corner about 1.1 km south, which gives the
     * expected nearest-first order.
     */
    private static final MapPosition HERE = new MapPosition(39.9, 116.4);
    private static final List<Place> PLACES = Arrays.asList(
            new Place("Cafe Corner", "7 South St", 39.89, 116.4),
            new Place("Tea House", "2 West St", 39.9005, 116.4),
            new Place("Book Cafe", "5 East St", 39.9, 116.404),
            new Place("Bakery", "3 Mill Rd", 39.9001, 116.4001),
            new Place("Cafe Lumen", "1 North St", 39.902, 116.4));

    /**
     * The name pattern "{0}" puts the map type string into each run's test name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> backends() {
        return Arrays.asList(new Object[] {"MAP_TYPE_BAIDU"}, new Object[] {"MAP_TYPE_GOOGLE"});
    }

    private final String mapType;
    private GoogleMapsServer server;

    public MapSearchTest(String mapType) {
        this.mapType = mapType;
    }

    @Before
    public void setUp() throws IOException {
        PoiSearch.setPlaces(PLACES);
        // Two places a page, so that the Google searcher has to follow next_page_token.
        server = new GoogleMapsServer(0, PLACES, 2);
        server.start();
        // The Google backend reaches the local server through this URL, so it never needs a real
        // network.
        MapConfig.googleApiUrl = "http://127.0.0.1:" + server.getPort();
        MapConfig.mapType = mapType;
        // Both singletons are cleared so that getInstance in this run cannot return an object
        // built for an earlier run's backend.
        MapPoiSearchManager.instance = null;
        RoutePlanner.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
        // MapConfig is static, so the default is restored for tests that run after this one.
        MapConfig.mapType = "MAP_TYPE_BAIDU";
    }

    /** Answers come later, on the main looper: idles it until the listener has count of them. */
    private static void await(List<?> answers, int count) throws InterruptedException {
        assertEquals(count - 1, answers.size());
        long end = System.currentTimeMillis() + 10000;
        while (answers.size() < count && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        assertEquals(count, answers.size());
    }

    private static int metres(double lat1, double lng1, double lat2, double lng2) {
        float[] result = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, result);
        // The distance is rounded to whole metres, e.g. (39.9, 116.4) to (39.902, 116.4) gives
        // about 222.
        return Math.round(result[0]);
    }

    private static String names(MapPoiResult result) {
        List<String> names = new ArrayList<>();
        for (MapPoiResult.Poi poi : result.pois) {
            names.add(poi.name + "@" + poi.distance);
        }
        // List.toString supplies the brackets and commas, giving strings such as "1/3[Cafe
        // Corner@1112]".
        return result.pageNum + "/" + result.totalNum + names;
    }

    @Test
    public void searchPoiPagesTheNearestMatchesUntilDestroyed() throws InterruptedException {
        List<MapPoiResult> answers = new ArrayList<>();
        MapPoiSearchManager manager = MapPoiSearchManager.getInstance();
        manager.setListener(new MapPoiSearchManager.PoiListener() {
            @Override
            public void onGetPoiDetailResult(MapPoiDetailResult poiDetailResult) {
            }

            @Override
            public void onGetPoiResult(MapPoiResult poiResult) {
                // Only answers delivered on the main looper are counted, so an answer on another
                // thread leaves await to time out.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    answers.add(poiResult);
                }
            }
        });
        manager.searchPoi(HERE, "cafe", 0, 10);
        await(answers, 1);
        // The uppercase keyword checks that matching ignores case. Page 1 at two a page holds only
        // the third match, while the total stays 3.
        manager.searchPoi(HERE, "CAFE", 1, 2);
        await(answers, 2);
        // No place matches, so the answer must be an empty result, "0/0[]". The Baidu PoiSearch
        // reports RESULT_NOT_FOUND in this case.
        manager.searchPoi(HERE, "museum", 0, 10);
        await(answers, 3);
        int lumen = metres(39.9, 116.4, 39.902, 116.4);
        int book = metres(39.9, 116.4, 39.9, 116.404);
        int corner = metres(39.9, 116.4, 39.89, 116.4);
        assertEquals("0/3[Cafe Lumen@" + lumen + ", Book Cafe@" + book + ", Cafe Corner@" + corner + "]",
                names(answers.get(0)));
        assertEquals("1/3[Cafe Corner@" + corner + "]", names(answers.get(1)));
        assertEquals(39.89, answers.get(1).pois.get(0).position.latitude, 1e-9);
        assertEquals("0/0[]", names(answers.get(2)));

        manager.destroy();
        // Any other map type gives a manager with neither backend. The calls below pass null
        // listeners and must not throw.
        MapConfig.mapType = "MAP_TYPE_OTHER";
        MapPoiSearchManager other = MapPoiSearchManager.getInstance();
        assertNotSame(manager, other);
        assertNull(other.poiSearch);
        assertNull(other.googlePoiHandler);
        other.setListener(null);
        other.searchPoi(HERE, "cafe", 0, 10);
        other.destroy();
        RoutePlanner planner = RoutePlanner.getInstance();
        planner.setRouteResultListener(null);
        planner.searchDriving(39.9, 116.4, 39.91, 116.42);
        ShadowLooper.idleMainLooper();
        // Still three answers: nothing was delivered after destroy or by the backendless objects.
        assertEquals(3, answers.size());
    }

    @Test
    public void routesGoTheDistanceAtTheModesSpeed() throws InterruptedException {
        List<MapRouteResult> answers = new ArrayList<>();
        RoutePlanner planner = RoutePlanner.getInstance();
        planner.setRouteResultListener(new RoutePlanner.RouteResultListener() {
            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult result) {
                answers.add(result);
            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult result) {
                answers.add(result);
            }

            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult result) {
                answers.add(result);
            }
        });
        // All three modes are asked for the same pair of ends, which are about 2 km apart in a
        // straight line.
        planner.searchWalking(39.9, 116.4, 39.91, 116.42);
        await(answers, 1);
        planner.searchTransit(39.9, 116.4, 39.91, 116.42);
        await(answers, 2);
        planner.searchDriving(39.9, 116.4, 39.91, 116.42);
        await(answers, 3);
        // Start equals end; the result must still be one step of 0 m and 0 s.
        planner.searchDriving(39.9, 116.4, 39.9, 116.4);
        await(answers, 4);
        int metres = metres(39.9, 116.4, 39.91, 116.42);
        // The fourth route, which has zero length, is left out of the distance check.
        for (MapRouteResult route : answers.subList(0, 3)) {
            assertEquals(metres, route.distance);
            MapRouteResult.Step last = route.steps.get(route.steps.size() - 1);
            assertEquals(116.42, last.end.longitude, 1e-9);
        }
        assertTrue(answers.get(0) instanceof WalkingRouteResult && answers.get(1) instanceof TransitRouteResult
                && answers.get(2) instanceof DrivingRouteResult);
        // The durations must be ordered walking, then transit, then driving, with driving still
        // above zero.
        assertTrue(answers.get(0).duration > answers.get(1).duration
                && answers.get(1).duration > answers.get(2).duration && answers.get(2).duration > 0);
        assertEquals(0, answers.get(3).distance);
        assertEquals(0, answers.get(3).duration);
        assertEquals(1, answers.get(3).steps.size());

        // Only the Google backend goes through the server; unreachable, it still answers: empty.
        server.stop();
        planner.searchWalking(39.9, 116.4, 39.91, 116.42);
        await(answers, 5);
        // With the Google backend the failed request gives distance 0. The Baidu backend never
        // uses the server, so it still gives the full straight-line metres.
        assertEquals(mapType.equals("MAP_TYPE_GOOGLE") ? 0 : metres, answers.get(4).distance);
    }
}
