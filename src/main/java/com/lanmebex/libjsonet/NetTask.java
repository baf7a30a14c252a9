/*
 * Runs one POST off the main thread as an AsyncTask. doInBackground sends the request and keeps
 * the body text in mResponseContent. onPostExecute then runs on the main thread, parses that text
 * and hands the status, the JSON and the caller's extra map to the callback.
 */
package com.lanmebex.libjsonet;

import android.os.AsyncTask;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class NetTask extends AsyncTask<Void, Void, Integer> {

    private String mHost;
    private int mPort;
    private String mPath;
    private String mParams;
    private OnExecuteDoneCallback mCallback;
    private HashMap<String, Object> mCallbackParams;
    private String mResponseContent;

    public NetTask(String host, int port, String path, String params, OnExecuteDoneCallback callback, HashMap<String, Object> callbackParams) {
        mHost = host;
        mPort = port;
        mPath = path;
        mParams = params;
        mCallback = callback;
        mCallbackParams = callbackParams;
    }

    @Override
    protected Integer doInBackground(Void... param) {
        HttpResponse response;
        NetworkConnection connection = new NetworkConnection();
        response = connection.sendPostRequest(mHost, mPort, mPath, mParams);
        mResponseContent = connection.getContentString(response);
        // A missing response is reported as 502, so the callback always receives a status code.
        return response == null ? HttpStatus.SC_BAD_GATEWAY : response.getStatusLine().getStatusCode();
    }

    @Override
    protected void onPostExecute(Integer result) {
        JSONObject json = null;
        // JSON is parsed only for status 200 with a body; otherwise, or if parsing fails, the
        // callback gets null.
        if (result == HttpStatus.SC_OK && mResponseContent != null) {
            try {
                json = new JSONObject(mResponseContent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // mCallback must be non-null; it is called once per run, with null JSON on failure.
        mCallback.onExecuteDone(result, json, mCallbackParams);
    }
}
