// Stand-in for Umeng share's UMShareAPI (com.umeng.socialize), written for this app. Sign-in
// answers with the account that the platform's client on the device holds: ACCOUNTS, set by the
// host (a run or a test). A platform with no account there fails as on a phone without its client.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    /** Umeng's common SDK looks this field up by name to tell a share SDK of 7.1.0 or later. */
    public static boolean isZyb;

    /** The signed-in account of each platform's client, by the keys the platform returns. */
    public static final Map<SHARE_MEDIA, Map<String, String>> ACCOUNTS = new HashMap<>();

    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, 0, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, 2, listener);
    }

    /** Answers come straight from ACCOUNTS, so there is no result to read here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void answer(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        listener.onStart(platform);
        final Map<String, String> account = ACCOUNTS.get(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account != null) {
                    listener.onComplete(platform, action, new HashMap<>(account));
                } else {
                    listener.onError(platform, action, new Throwable(platform + " client is not installed"));
                }
            }
        });
    }
}
