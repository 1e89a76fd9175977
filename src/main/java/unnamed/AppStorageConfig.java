package unnamed;

/**
 * The app's folder under external storage; downloads and photos live below it.
 */
public class AppStorageConfig {
    public static String rootDir = "ralreno";
}
