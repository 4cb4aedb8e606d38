// Stand-in for the LinkedIn sign-in's AuthListener (com.umeng.socialize.linkin), written for this
// app with the callbacks it implements.
package com.umeng.socialize.linkin.listeners;

import com.umeng.socialize.linkin.errors.LIAuthError;

public interface AuthListener {
    void onAuthSuccess();

    void onAuthError(LIAuthError error);
}
