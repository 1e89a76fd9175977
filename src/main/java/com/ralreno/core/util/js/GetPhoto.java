package com.ralreno.core.util.js;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Gives what GetPhotoActivity got back to the web page that asked for it, by calling the page's
 * getPhotoCallback(path).
 */
public class GetPhoto extends PageCallback {
    private static GetPhoto instance;

    /**
     * The page registers its WebView here; callers that pass null reach the page set up last.
     */
    public static synchronized GetPhoto getInstance(Context context, WebView webView) {
        if (instance == null) {
            instance = new GetPhoto();
        }
        instance.attach(context, webView);
        return instance;
    }

    /**
     * Calls getPhotoCallback(path) on the page, on the UI thread; "" when nothing was picked.
     */
    public void returnPhoto(String path) {
        call("getPhotoCallback", JSONObject.quote(path));
    }
}
