package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng's com.umeng.socialize.bean.SHARE_MEDIA (the Umeng share SDK is not to be had
 * here): the share targets, each with the package of the app that receives the share.
 */
public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm");

    public final String packageName;

    SHARE_MEDIA(String packageName) {
        this.packageName = packageName;
    }
}
