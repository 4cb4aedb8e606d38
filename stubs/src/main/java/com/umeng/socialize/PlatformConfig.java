// Stand-in for Umeng share's PlatformConfig (com.umeng.socialize), written for this app. The app
// keys only matter to the real service, so nothing is kept.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }
}
