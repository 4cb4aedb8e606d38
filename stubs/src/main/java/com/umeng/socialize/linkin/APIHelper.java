// Stand-in for the LinkedIn sign-in's APIHelper (com.umeng.socialize.linkin), written for this app.
// postRequest sends nothing: it keeps the url and body in POSTED, where a test can read them, and
// answers on the main thread with the LinkedIn account (UMShareAPI.ACCOUNTS under LINKEDIN) as
// JSON, or with an error when there is none.
package com.umeng.socialize.linkin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.linkin.errors.LIApiError;
import com.umeng.socialize.linkin.listeners.ApiListener;
import com.umeng.socialize.linkin.listeners.ApiResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class APIHelper {

    /** Every request as {url, body}, oldest first. */
    public static final List<String[]> POSTED = new ArrayList<>();

    public static APIHelper getInstance(Context context) {
        return new APIHelper();
    }

    public void postRequest(Context context, String url, JSONObject body, final ApiListener listener) {
        POSTED.add(new String[]{url, body.toString()});
        final Map<String, String> account = UMShareAPI.ACCOUNTS.get(SHARE_MEDIA.LINKEDIN);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account != null) {
                    listener.onApiSuccess(new ApiResponse(200, new JSONObject(account).toString()));
                } else {
                    listener.onApiError(new LIApiError("not signed in to LinkedIn"));
                }
            }
        });
    }
}
