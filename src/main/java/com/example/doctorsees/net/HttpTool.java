/*
 * Posts a parameter map as a UTF-8 URL-encoded form to a fixed host, with the given path appended,
 * and parses a 200 reply body as a JSON object. Each value is turned into text with
 * String.valueOf, so a null value is sent as "null". For any other status, or on any exception,
 * the empty object created at the start is returned, so callers never get null.
 */
package com.example.doctorsees.net;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpTool {
	private static final String TAG=HttpTool.class.getSimpleName();
	
	/**
	 * The path is appended straight after the host and port, so it should begin with a slash, as
	 * in "/app/app_login/login".
	 */
	public static JSONObject jsonPost(String yourURL,Map<String,Object> data ){
		String ret="";
		yourURL="http://10.10.30.50:80"+yourURL;
		JSONObject obj = new JSONObject();
		//只记录参数名，不记录参数值（可能含密码）
		Log.i(TAG,yourURL+"\n"+data.keySet().toString());
		    try {
		        HttpClient httpclient = new DefaultHttpClient();   //创建客户端
		        //请求参数
		        List<NameValuePair> qparams = new ArrayList<NameValuePair>();  
		        Iterator<Map.Entry<String,Object>> it=data.entrySet().iterator();
		        while(it.hasNext()){
		 	       Map.Entry<String,Object> entry = it.next();
		 	       String key = entry.getKey();
		 	       String value = String.valueOf(entry.getValue());
		 	       qparams.add(new BasicNameValuePair(key,value));
		        }
		       
		        HttpPost post = new HttpPost(yourURL);   //创建对象，然后设置内容编码
		        post.setEntity(new UrlEncodedFormEntity(qparams, "UTF-8"));   
		        HttpResponse response = httpclient.execute(post);     //执行请求
		       
				int resultCode = response.getStatusLine().getStatusCode();//response状态
				Log.i(TAG,"resultCode="+resultCode);
				if(resultCode == 200){
					 ret += EntityUtils.toString(response.getEntity());   //一旦被解析，实体将被消耗
					 Log.d(TAG,"ret="+ret);
					 // A body that is not a JSON object throws here and is caught below, which
					 // leaves obj as the empty object.
					 obj = new JSONObject(ret);
				}else{
					obj = new JSONObject("");
				}
		    } catch (Exception e) {
		    	 Log.d(TAG,"Exception:"+e.getMessage());
		    }
		    return obj;
	}
}
