package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.ralreno.core.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Google's map web services at MapConfig.googleApiUrl, for GooglePoiSearcher and
 * GoogleRoutePlanner: JSON answers to GET requests, fetched on a worker thread and handed back on
 * the main thread.
 */
class GoogleWebService {

    interface Work<T> {
        T run() throws Exception;
    }

    interface Answer<T> {
        void deliver(T result);
    }

    /** Runs work on a worker thread; its result, or onError when it fails, goes to answer on the main thread. */
    static <T> void run(final Work<T> work, final T onError, final Answer<T> answer) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            T result = onError;
            try {
                result = work.run();
            } catch (Exception e) {
                Log.error(e);
            }
            final T delivered = result;
            mainHandler.post(() -> answer.deliver(delivered));
        }).start();
    }

    static JSONObject get(String path, String query) throws IOException, JSONException {
        URL url = new URL(MapConfig.googleApiUrl + path + "?" + query + "&key="
                + URLEncoder.encode(MapConfig.googleApiKey, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /** "latitude,longitude" as the services take it, without exponents. */
    static String latLng(double latitude, double longitude) {
        return BigDecimal.valueOf(latitude).toPlainString() + "," + BigDecimal.valueOf(longitude).toPlainString();
    }

    static MapPosition position(JSONObject location) throws JSONException {
        return new MapPosition(location.getDouble("lat"), location.getDouble("lng"));
    }
}
