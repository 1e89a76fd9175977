package com.ralreno.core.util.js;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebView;

/**
 * Hands a result back to the web page whose WebView was registered last, by calling one of the
 * page's JavaScript functions on the UI thread.
 */
abstract class PageCallback {
    private Handler handler;
    private volatile WebView webView;

    /** Keeps the page's WebView; null keeps the page set up last. */
    void attach(Context context, WebView webView) {
        if (handler == null) {
            handler = new Handler(context.getMainLooper());
        }
        if (webView != null) {
            this.webView = webView;
        }
    }

    /** Calls function(argument) on the page; argument is already JavaScript (a quoted string, an array). */
    void call(String function, String argument) {
        final WebView view = webView;
        final String script = function + "(" + argument + ")";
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
