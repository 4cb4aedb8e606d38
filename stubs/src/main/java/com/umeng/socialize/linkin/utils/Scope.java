// Stand-in for the LinkedIn sign-in's Scope (com.umeng.socialize.linkin), written for this app: the
// permissions it asks for.
package com.umeng.socialize.linkin.utils;

import android.text.TextUtils;

public class Scope {

    public static final String R_BASICPROFILE = "r_basicprofile";
    public static final String W_SHARE = "w_share";

    private final String permissions;

    private Scope(String permissions) {
        this.permissions = permissions;
    }

    public static Scope build(String... permissions) {
        return new Scope(TextUtils.join(" ", permissions));
    }

    @Override
    public String toString() {
        return permissions;
    }
}
