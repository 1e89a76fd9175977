/*
 * Sends transit, walking and driving searches between two coordinates to one of two backends,
 * chosen by the string MapConfig.mapType. A single shared instance is built lazily, and its
 * constructor creates only the planner for the current map type: a Baidu RoutePlanSearch wrapped
 * by BaiduRoutePlanner, or a GoogleRoutePlanner. Each search method checks mapType again and
 * forwards to that backend. None of them returns a result; RouteResultListener declares the
 * callbacks for driving, transit and walking results, and setRouteResultListener hands a listener
 * to the active backend.
 */
package unnamed;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;

public class RoutePlanner {
    public static final Object lock = new Object();
    public static RoutePlanner instance;
    public GoogleRoutePlanner googlePlanner;
    public BaiduRoutePlanner baiduPlanner;
    public RoutePlanSearch baiduSearch = null;
    /**
     * When mapType matches neither string, both planners stay null, and every search method and
     * setRouteResultListener then does nothing.
     */
    public RoutePlanner(){
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")){
            baiduSearch = RoutePlanSearch.newInstance();
            baiduPlanner = new BaiduRoutePlanner(baiduSearch);
        }else if(MapConfig.mapType.equals("MAP_TYPE_GOOGLE")){
            googlePlanner = new GoogleRoutePlanner();
        }
    }
    /**
     * Double-checked locking on lock: the outer test skips locking once the instance exists, and
     * the inner test stops two threads that both saw null from each building a planner.
     */
    public static RoutePlanner getInstance(){
        if(instance==null){
            synchronized (lock) {
                if(instance==null){
                    instance = new RoutePlanner();
                }
            }
        }
        return instance;
    }

    /**
     * Coordinates are latitude then longitude in degrees, as LatLng takes them. baiduSearch exists
     * only if mapType was already "MAP_TYPE_BAIDU" when the instance was built, so mapType has to
     * keep the value it had then.
     */
    public void searchTransit(double startLatitude,double startLongitude,double destinationLatitude,double destinationLongitude){
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")){
            PlanNode stNode = PlanNode.withLocation(new LatLng(startLatitude, startLongitude));
            PlanNode enNode = PlanNode.withLocation(new LatLng(destinationLatitude, destinationLongitude));
            baiduSearch.transitSearch(new TransitRoutePlanOption().from(stNode).to(enNode));
        }else if(MapConfig.mapType.equals("MAP_TYPE_GOOGLE")){
            googlePlanner.searchTransit(startLatitude,startLongitude,destinationLatitude,destinationLongitude);
        }
    }

    public void searchWalking(double startLatitude,double startLongitude,double destinationLatitude,double destinationLongitude){
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")){
            PlanNode stNode = PlanNode.withLocation(new LatLng(startLatitude, startLongitude));
            PlanNode enNode = PlanNode.withLocation(new LatLng(destinationLatitude, destinationLongitude));
            baiduSearch.walkingSearch((new WalkingRoutePlanOption())
                    .from(stNode)
                    .to(enNode));
        }else if(MapConfig.mapType.equals("MAP_TYPE_GOOGLE")){
            googlePlanner.searchWalking(startLatitude,startLongitude,destinationLatitude,destinationLongitude);
        }
    }

    public void searchDriving(double startLatitude,double startLongitude,double destinationLatitude,double destinationLongitude) {
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")){
            PlanNode stNode = PlanNode.withLocation(new LatLng(startLatitude, startLongitude));
            PlanNode enNode = PlanNode.withLocation(new LatLng(destinationLatitude, destinationLongitude));
            baiduSearch.drivingSearch((new DrivingRoutePlanOption())
                    .from(stNode)
                    .to(enNode));
        }else if(MapConfig.mapType.equals("MAP_TYPE_GOOGLE")){
            googlePlanner.searchDriving(startLatitude,startLongitude,destinationLatitude,destinationLongitude);
        }
    }

    /**
     * One callback per route kind, matching the three search methods.
     */
    public interface RouteResultListener{
        void onGetDrivingRouteResult(DrivingRouteResult result);
        void onGetTransitRouteResult(TransitRouteResult result);
        void onGetWalkingRouteResult(WalkingRouteResult result);
    }
    public void setRouteResultListener(RouteResultListener listener){
        if(MapConfig.mapType.equals("MAP_TYPE_BAIDU")){
            baiduPlanner.setRouteResultListener(listener);
        }else if(MapConfig.mapType.equals("MAP_TYPE_GOOGLE")){
            googlePlanner.setRouteResultListener(listener);
        }
    }
}
