// Stand-in for the LinkedIn sign-in's ApiListener (com.umeng.socialize.linkin), written for this
// app with the callbacks it implements.
package com.umeng.socialize.linkin.listeners;

import com.umeng.socialize.linkin.errors.LIApiError;

public interface ApiListener {
    void onApiSuccess(ApiResponse response);

    void onApiError(LIApiError error);
}
