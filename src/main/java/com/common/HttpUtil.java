/*
 * Sends GET or form-encoded POST requests over HttpURLConnection and returns the reply body
 * decoded in the caller's charset. Each of get, post and post2 builds a URL-encoded string with
 * encode and hands it to request, which makes a non-null body a POST and a null body a plain GET.
 * Failures come back as strings, not exceptions: a 404, a timeout and any other I/O error each map
 * to a fixed text.
 */
package com.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP GET and form POST returning the reply text, or the markers "404error" and
 * "timeouterror" that QiuyiAPP.result_return passes on unchanged.
 */
public class HttpUtil {
    /**
     * In milliseconds, applied to both connecting and reading, so each phase of a stalled call
     * ends after about ten seconds.
     */
    private static final int TIMEOUT = 10000;

    public static String get(String url, Map<String, Object> params, String charset) {
        String query = encode(params, charset);
        return request(query.isEmpty() ? url : url + "?" + query, null, charset);
    }

    public static String post(String url, Map<String, String> params, String charset) {
        return request(url, encode(params, charset), charset);
    }

    public static String post2(String url, Map<String, Object> params, String charset) {
        return request(url, encode(params, charset), charset);
    }

    /**
     * Joins the entries in the map's iteration order as key=value pairs separated by '&',
     * URL-encoding both sides in charset. Values pass through String.valueOf, so a null value is
     * sent as the text "null". An unknown charset name surfaces as IllegalArgumentException.
     */
    private static String encode(Map<String, ?> params, String charset) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), charset)).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), charset));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        return sb.toString();
    }

    private static String request(String url, String body, String charset) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // setDoOutput must be set before getOutputStream, or the write is refused.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(charset));
                }
            }
            // Checked before reading because getInputStream throws for a 4xx reply; other error
            // codes fall through and end in the IOException branch.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                return "404error";
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                // Copies in 4 KB chunks until read returns -1, then decodes the whole buffer at
                // once, so a multibyte character split across two chunks stays intact.
                for (int n; (n = in.read(b)) != -1; ) {
                    buf.write(b, 0, n);
                }
                return buf.toString(charset);
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is itself an IOException, so this catch has to stay ahead of
            // the general one.
            return "timeouterror";
        } catch (IOException e) {
            // Any other I/O failure, including an error status other than 404, yields an empty
            // string.
            return "";
        } finally {
            // Runs on every path, including the early 404 return and both catches.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
