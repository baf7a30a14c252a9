/*
 * Signs request parameters with an MD5 digest, sends them through HttpUtil by GET or POST, and
 * passes the response text through result_return. Each signer joins every map value with the
 * static AppKey in the map's iteration order, hashes the text with SpiderMD5.MD5, and adds it to
 * the caller's own map under "sign" before sending. With a HashMap that order is not insertion
 * order, and the digest follows whatever order the map gives. As an Activity, the class provides
 * the window context for MessageBox_relogin.
 */
package com.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.simple.JSONValue;

public class QiuyiAPP extends Activity {

    static private String AppKey = "YOUR_APP_KEY";

    public static String getAppKey() {
        return AppKey;
    }

    public static void setAppKey(String appKey) {
        AppKey = appKey;
    }

    //get方法

    public static String toGetData(String reqUrl, Map<String, Object> map, String CharSet)
    {
        String sign = "";

        Iterator<Entry<String, Object>> i = map.entrySet().iterator();
        while (i.hasNext()) {
            Entry<String, Object> e = i.next();
            System.out.println("e.getValue()  "+e.getValue());
            // For values a and b and key K, the signed text is aKbK.
            sign += e.getValue() + getAppKey();
        }

        // "sign" is added after the loop, so it is not part of its own digest. An existing "sign"
        // entry would be hashed in and then overwritten.
        map.put("sign", SpiderMD5.MD5(sign));

        String result = HttpUtil.get(reqUrl, map, CharSet);

        result = result_return(result);

        return result;
    }

    public static String toGetNoData(String reqUrl, String CharSet)//只有get方式
    {
        String sign = "";

        // With no parameters, the digest covers the app key alone.
        sign += getAppKey();

        Map<String, Object> map = new HashMap<>();

        map.put("sign", SpiderMD5.MD5(sign));

        String result = HttpUtil.get(reqUrl, map, CharSet);

        result = result_return(result);

        return result;
    }

    public static String toPostData(String reqUrl, Map<String, String> map, String CharSet) {
        String sign = "";

        Iterator<Entry<String, String>> i = map.entrySet().iterator();
        while (i.hasNext()) {
            Entry<String, String> e = i.next();
            System.out.println(e.getKey() + "=" + e.getValue());
            sign += e.getValue() + getAppKey();
        }

        map.put("sign", SpiderMD5.MD5(sign));

        String result = HttpUtil.post(reqUrl, map, CharSet);

        result = result_return(result);

        return result;
    }

    //post方法
    public static String toPostData2(String reqUrl, Map<String, Object> map, String CharSet) {
        String sign = "";

        Iterator<Entry<String, Object>> i = map.entrySet().iterator();
        while (i.hasNext()) {
            Entry<String, Object> e = i.next();

            System.out.println("e.getValue()  "+e.getValue());
            // The key comes before each value here, so values a and b give KaKb rather than aKbK.
            sign = sign + getAppKey() + e.getValue();
        }

        map.put("sign", SpiderMD5.MD5(sign));

        String result = HttpUtil.post2(reqUrl, map, CharSet);
        result = result_return(result);

        return result;
    }

    // 出错或为空时原样返回，否则按 JSON 解析后返回
    private static String result_return(String result) {
        // Empty text and the two error markers pass through unchanged so callers can test for
        // them. Anything else is parsed and re-serialized by json-simple, and text that is not
        // JSON becomes empty.
        if (result.contains("404error") || result.contains("timeouterror") || result.isEmpty()) {

        } else {
            Object obj = JSONValue.parse(result);
            // JSONValue.parse yields null for text that isn't JSON (an HTML error page, say); that
            // comes back empty, as a request that failed does.
            result = obj == null ? "" : obj.toString();

        }
        return result;
    }

    /**
     * Both buttons have empty handlers, so pressing either one only closes the dialog.
     */
    public void MessageBox_relogin(String msg, String title) {
        new AlertDialog.Builder(QiuyiAPP.this).setTitle(title).setMessage(msg)
                .setPositiveButton("暂不", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

}
