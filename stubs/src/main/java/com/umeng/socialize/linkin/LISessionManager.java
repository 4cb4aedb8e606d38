// Stand-in for the LinkedIn sign-in's LISessionManager (com.umeng.socialize.linkin), written for
// this app. init() succeeds, on the main thread, when the host has given the LinkedIn client an
// account (UMShareAPI.ACCOUNTS under LINKEDIN) and fails as on a phone without that client otherwise.
package com.umeng.socialize.linkin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.linkin.errors.LIAuthError;
import com.umeng.socialize.linkin.listeners.AuthListener;
import com.umeng.socialize.linkin.utils.Scope;

public class LISessionManager {

    public static LISessionManager getInstance(Context context) {
        return new LISessionManager();
    }

    public void init(Activity activity, Scope scope, final AuthListener listener) {
        final boolean signedIn = UMShareAPI.ACCOUNTS.get(SHARE_MEDIA.LINKEDIN) != null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (signedIn) {
                    listener.onAuthSuccess();
                } else {
                    listener.onAuthError(new LIAuthError("LinkedIn client is not installed"));
                }
            }
        });
    }

    /** init() answers by itself, so there is no result to read here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
