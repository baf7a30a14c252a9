package com.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {

    /** The image at url, null when it can't be had. */
    public static Bitmap getImage(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                // decodeStream also gives null for data it cannot decode.
                return BitmapFactory.decodeStream(in);
            } finally {
                // The connection is released whether decoding succeeds or throws.
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** The image in a local file, null when it is absent. */
    public static Bitmap getLoacalBitmap(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
