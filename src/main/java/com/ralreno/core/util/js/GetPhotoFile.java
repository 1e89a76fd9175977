package com.ralreno.core.util.js;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Gives what GetPhotoFileActivity got back to the web page that asked for it, by calling the page's
 * getPhotoFileCallback(path).
 */
public class GetPhotoFile extends PageCallback {
    private static GetPhotoFile instance;

    /**
     * The page registers its WebView here; callers that pass null reach the page set up last.
     */
    public static synchronized GetPhotoFile getInstance(Context context, WebView webView) {
        if (instance == null) {
            instance = new GetPhotoFile();
        }
        instance.attach(context, webView);
        return instance;
    }

    /**
     * Calls getPhotoFileCallback(path) on the page, on the UI thread; "" when nothing was picked.
     */
    public void returnPhoto(String path) {
        call("getPhotoFileCallback", JSONObject.quote(path));
    }
}
