// Stand-in for the LinkedIn sign-in's LIApiError (com.umeng.socialize.linkin), written for this app.
package com.umeng.socialize.linkin.errors;

public class LIApiError extends Exception {

    public LIApiError(String message) {
        super(message);
    }
}
