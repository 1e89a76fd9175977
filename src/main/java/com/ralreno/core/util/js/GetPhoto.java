package com.ralreno.core.util.js;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Gives the photo GetPhotoActivity got back to the web page that asked for it, by calling the
 * page's getPhotoCallback(path).
 */
public class GetPhoto {
    private static GetPhoto instance;
    private Handler handler;
    private volatile WebView webView;

    /**
     * The page registers its WebView here; callers that pass null reach the page set up last.
     */
    public static synchronized GetPhoto getInstance(Context context, WebView webView) {
        if (instance == null) {
            instance = new GetPhoto();
            instance.handler = new Handler(context.getMainLooper());
        }
        if (webView != null) {
            instance.webView = webView;
        }
        return instance;
    }

    /**
     * Calls getPhotoCallback(path) on the page, on the UI thread; path is "" when nothing was picked.
     */
    public void returnPhoto(String path) {
        final WebView view = webView;
        final String script = "getPhotoCallback(" + JSONObject.quote(path) + ")";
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
