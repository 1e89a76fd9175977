package com.ralreno.core.util.js;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONArray;

import java.util.List;

/**
 * Gives what GetMultiplePhotosActivity got back to the web page that asked for it, by calling the page's
 * getMultiplePhotosCallback(paths).
 */
public class GetMultiplePhotos extends PageCallback {
    private static GetMultiplePhotos instance;

    /**
     * The page registers its WebView here; callers that pass null reach the page set up last.
     */
    public static synchronized GetMultiplePhotos getInstance(Context context, WebView webView) {
        if (instance == null) {
            instance = new GetMultiplePhotos();
        }
        instance.attach(context, webView);
        return instance;
    }

    /**
     * Calls getMultiplePhotosCallback(paths) on the page, on the UI thread; [] when nothing was picked.
     */
    public void returnPhoto(List<String> paths) {
        call("getMultiplePhotosCallback", new JSONArray(paths).toString());
    }
}
