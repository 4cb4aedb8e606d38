// Stand-in for Umeng share's SHARE_MEDIA (com.umeng.socialize), written for this app: the
// platforms it names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, LINKEDIN
}
