// Stand-in for the LinkedIn sign-in's LIAuthError (com.umeng.socialize.linkin), written for this app.
package com.umeng.socialize.linkin.errors;

public class LIAuthError extends Exception {

    public LIAuthError(String message) {
        super(message);
    }
}
