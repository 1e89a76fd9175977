package com.ralreno.core.util.js;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import org.json.JSONArray;

import java.util.List;

/**
 * Gives the photos GetMultiplePhotosActivity got back to the web page that asked for them, by
 * calling the page's getMultiplePhotosCallback(paths) with an array of paths.
 */
public class GetMultiplePhotos {
    private static GetMultiplePhotos instance;
    private Handler handler;
    private volatile WebView webView;

    /**
     * The page registers its WebView here; callers that pass null reach the page set up last.
     */
    public static synchronized GetMultiplePhotos getInstance(Context context, WebView webView) {
        if (instance == null) {
            instance = new GetMultiplePhotos();
            instance.handler = new Handler(context.getMainLooper());
        }
        if (webView != null) {
            instance.webView = webView;
        }
        return instance;
    }

    /**
     * Calls getMultiplePhotosCallback(paths) on the page, on the UI thread; [] when nothing was
     * picked.
     */
    public void returnPhoto(List<String> paths) {
        final WebView view = webView;
        final String script = "getMultiplePhotosCallback(" + new JSONArray(paths) + ")";
        if (view != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    view.evaluateJavascript(script, null);
                }
            });
        }
    }
}
