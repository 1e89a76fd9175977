package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for Umeng's com.umeng.socialize.PlatformConfig (the Umeng share SDK is not to be had
 * here). A platform counts as configured only after the app has given it its key.
 */
public class PlatformConfig {
    private static final Map<SHARE_MEDIA, Platform> PLATFORMS = new EnumMap<>(SHARE_MEDIA.class);

    public static class Platform {
        public String appId;
        public String appSecret;

        public boolean isConfigured() {
            return appId != null && !appId.isEmpty();
        }
    }

    public static synchronized Platform getPlatform(SHARE_MEDIA media) {
        Platform platform = PLATFORMS.get(media);
        if (platform == null) {
            platform = new Platform();
            PLATFORMS.put(media, platform);
        }
        return platform;
    }

    public static void setWeixin(String appId, String appSecret) {
        Platform platform = getPlatform(SHARE_MEDIA.WEIXIN);
        platform.appId = appId;
        platform.appSecret = appSecret;
    }
}
