/*
 * GETs a URL with no parameters and returns the reply decoded as UTF-8.
 */
package com.common;

import java.util.HashMap;

public class NetHelper {

    public static String httpStringGet(String url) {
        return HttpUtil.get(url, new HashMap<String, Object>(), "UTF-8");
    }
}
