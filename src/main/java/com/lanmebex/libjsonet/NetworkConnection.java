/*
 * Sends a JSON body by POST with Apache HttpClient and lets the caller read the reply afterwards.
 * sendPostRequest returns the response after its client is closed, and getContentString decodes
 * the kept body; both return null on failure instead of throwing.
 */
package com.lanmebex.libjsonet;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Posts a JSON text to host:port/path; the reply's body is read in full before the connection is
 * closed.
 */
public class NetworkConnection {

    public HttpResponse sendPostRequest(String host, int port, String path, String params) {
        String scheme = host.contains("://") ? "" : "http://";
        HttpPost post = new HttpPost(scheme + host + ":" + port + path);
        // params is sent unchanged as the body, labelled application/json.
        post.setEntity(new StringEntity(params, ContentType.APPLICATION_JSON));
        try (CloseableHttpClient client = new DefaultHttpClient();
             CloseableHttpResponse response = client.execute(post)) {
            if (response.getEntity() != null) {
                // Buffering copies the body into memory; without it the stream could not be read
                // once the try block closes the response.
                response.setEntity(new BufferedHttpEntity(response.getEntity()));
            }
            return response;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    public String getContentString(HttpResponse response) {
        if (response == null || response.getEntity() == null) {
            return null;
        }
        try {
            // UTF-8 applies only when the reply declares no charset of its own.
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
