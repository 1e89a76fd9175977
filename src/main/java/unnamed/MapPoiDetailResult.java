package unnamed;

/**
 * The details of one place, for PoiListener.onGetPoiDetailResult. Neither searcher asks for
 * details, so nothing fills it yet.
 */
public class MapPoiDetailResult {
}
