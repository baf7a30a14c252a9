/*
 * Receives a request's outcome: the HTTP status, the parsed JSON or null, and the caller's extra
 * map.
 */
package com.lanmebex.libjsonet;

import java.util.HashMap;

import org.json.JSONObject;

public interface OnExecuteDoneCallback {
    public void onExecuteDone(int responseCode, JSONObject result, HashMap<String, Object> extraParams);
}
