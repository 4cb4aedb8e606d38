// Stand-in for the LinkedIn sign-in's ApiResponse (com.umeng.socialize.linkin), written for this
// app: the status and body of an answered request.
package com.umeng.socialize.linkin.listeners;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

    public final int statusCode;
    public final String responseData;

    public ApiResponse(int statusCode, String responseData) {
        this.statusCode = statusCode;
        this.responseData = responseData;
    }

    /** The body as JSON, or null when it is not a JSON object. */
    public JSONObject getResponseDataAsJson() {
        try {
            return new JSONObject(responseData);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "statusCode: " + statusCode + ", data: " + responseData;
    }
}
