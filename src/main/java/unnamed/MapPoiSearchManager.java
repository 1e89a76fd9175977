/*
 * Lazily creates one shared manager that, depending on the string in MapConfig.mapType, wraps
 * either a Baidu PoiSearch with its BaiduPoiSearcher or a GooglePoiSearcher, and forwards searches
 * and listener registration to whichever one was built. Every method rechecks mapType, so it must
 * stay unchanged between construction and destroy; otherwise calls reach a handler that was never
 * created. destroy releases the Baidu search object and clears the singleton, so the next
 * getInstance builds a fresh manager.
 */
package unnamed;

import com.baidu.mapapi.search.poi.PoiSearch;

public class MapPoiSearchManager {

    public static final Object LOCK = new Object();

    public static MapPoiSearchManager instance;

    public PoiSearch poiSearch = null;
    public BaiduPoiSearcher baiduPoiHandler;
    public GooglePoiSearcher googlePoiHandler ;

    public MapPoiSearchManager() {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            poiSearch = PoiSearch.newInstance();
            baiduPoiHandler = new BaiduPoiSearcher(poiSearch);
        } else
        if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googlePoiHandler = new GooglePoiSearcher();
        }
    }

    public static MapPoiSearchManager getInstance() {
        // The second null check inside the lock stops a thread that waited on LOCK from replacing
        // a manager another thread just created.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new MapPoiSearchManager();
                }
            }
        }
        return instance;
    }


    /**
     * @param keyWords 关键字
     */
    public void searchPoi(MapPosition currentPosition, String keyWords, int currentPage, int capacity) {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduPoiHandler.searchPoi(currentPosition, keyWords, currentPage, capacity);
        } else
        if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googlePoiHandler.searchPoi(currentPosition, keyWords, currentPage, capacity);
        }
    }

    public void destroy() {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            poiSearch.destroy();
            baiduPoiHandler = null;
        } else
        if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googlePoiHandler = null;
        }
        instance = null;
    }

    public void setListener(PoiListener listener) {
        if (MapConfig.mapType.equals("MAP_TYPE_BAIDU")) {
            baiduPoiHandler.setListener(listener);
        } else
        if (MapConfig.mapType.equals("MAP_TYPE_GOOGLE")) {
            googlePoiHandler.setListener(listener);
        }
    }

    public interface PoiListener {
        void onGetPoiDetailResult(MapPoiDetailResult poiDetailResult);

        void onGetPoiResult(MapPoiResult poiResult);
    }

}
