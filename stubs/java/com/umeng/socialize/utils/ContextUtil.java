package com.umeng.socialize.utils;

import android.content.Context;

/**
 * Stand-in for Umeng's com.umeng.socialize.utils.ContextUtil (the Umeng share SDK is not to be had
 * here): keeps the app's context, which the app hands over at start, and answers its package.
 */
public class ContextUtil {
    private static Context context;

    public static void setContext(Context context) {
        ContextUtil.context = context.getApplicationContext();
    }

    public static String getPackageName() {
        return context.getPackageName();
    }
}
