package com.ralreno.oncon.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's Application. Its settings live in the preference file "settings".
 */
public class MyApplication extends Application {
    public static final String SETTINGS = "settings";
    /** boolean, default false: the conference runs as a live broadcast. */
    public static final String KEY_LIVE_MODE = "live_mode";
    /** String, default "0": how the conference server calls members in. */
    public static final String KEY_CALL_MODE = "call_mode";
    /**
     * String: base URL of the conference server, e.g. "http://127.0.0.1:8090". Unset, the system
     * property "oncon.conf.server" is used, and without it every server call fails.
     */
    public static final String KEY_CONF_SERVER = "conf_server_url";

    private static MyApplication instance;

    public final VideoConfig videoConfig = new VideoConfig();
    public final AppData appData = new AppData();

    public static MyApplication getInstance() {
        return instance;
    }

    public static SharedPreferences settings(Context context) {
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public class VideoConfig {
        public boolean isLiveMode() {
            return settings(MyApplication.this).getBoolean(KEY_LIVE_MODE, false);
        }
    }

    public class AppData {
        public String getCallMode() {
            return settings(MyApplication.this).getString(KEY_CALL_MODE, "0");
        }
    }
}
