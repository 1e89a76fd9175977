/*
 * Holds the log tag that DownloadTaskManager uses for its error logging.
 */
package unnamed;

public class Constants {
    public static final String LOG_TAG = "DownloadTask";
}
