/*
 * Sends a POST with a text body to a host, port and path, either asynchronously through NetTask,
 * which later reports to an OnExecuteDoneCallback, or synchronously, returning the parsed reply.
 * The JSONObject overloads first turn the object into text: the asynchronous one pretty-prints it
 * with a four-space indent, and the synchronous one uses compact toString. The synchronous calls
 * return null unless the reply has status 200 and a body that parses as a JSON object.
 */
package com.lanmebex.libjsonet;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONNet {
    private static final String TAG = JSONNet.class.getSimpleName();

    /**
     * callbackParams is handed back unchanged to the callback, which lets the caller tie the reply
     * to its request.
     */
    public void post(String host, int port, String path, String params, OnExecuteDoneCallback callback, HashMap<String, Object> callbackParams) {
        NetTask netTask = new NetTask(host, port, path, params, callback, callbackParams);
        netTask.execute();
    }

    public void post(String host, int port, String path, JSONObject params, OnExecuteDoneCallback callback, HashMap<String, Object> callbackParams) {
        String strParams = "";
        try {
            strParams = params.toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetTask netTask = new NetTask(host, port, path, strParams, callback, callbackParams);
        netTask.execute();
    }

    /**
     * Blocks until the request finishes, so it must not run on Android's main thread.
     */
    public JSONObject syncPost(String host, int port, String path, String params) {
        JSONObject jsonResult = null;
        NetworkConnection connection = new NetworkConnection();
        HttpResponse response = connection.sendPostRequest(host, port, path, params);
        if (response != null) {
            int responseCode = response.getStatusLine().getStatusCode();
            if (responseCode == HttpStatus.SC_OK) {
                String strResponse = connection.getContentString(response);
                if (strResponse != null) {
                    try {
                        jsonResult = new JSONObject(strResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return jsonResult;
    }

    public JSONObject syncPost(String host, int port, String path, JSONObject param) {
        return syncPost(host, port, path, param.toString());
    }

}
