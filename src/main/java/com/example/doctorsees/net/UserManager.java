/*
 * Wraps the account requests: each method packs its arguments into a map, posts it through
 * HttpTool.jsonPost to a fixed path, and reads fields from the JSON reply. JSON errors are
 * swallowed and turned into a fallback value, "" for regist and 0 for the other two methods. login
 * also stores the returned user id and name through NetworkTool's static setters.
 */
package com.example.doctorsees.net;

import android.util.Log;
import android.widget.EditText;

import com.common.NetworkTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
	private static final String TAG=UserManager.class.getSimpleName();
	
	//注册
	public String regist(String phone, String password, String confirm_password){
		String result="";
		try {
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("phone", phone);
			map.put("password", password);
			map.put("confirm_password", confirm_password);
			
			JSONObject jsonObject = HttpTool.jsonPost("/app/app_register/register", map);
			if(null == jsonObject){
				result="";
				return result;
			}
			
			Log.d(TAG,jsonObject.toString(4));
			
			// Any success value other than 10200 yields an empty string, so the caller cannot tell
			// one server error from another.
			if(jsonObject.getInt("success") != Result.SUCCESS){
				Log.d(TAG,"success ！= 10200 regist failed!");
				result="";
				return result;
			}
			
			JSONObject data = jsonObject.getJSONObject("data");
			if(!data.has("code")){
				Log.d(TAG,"code == null regist failed!");				
				result="";
				return result;
			}
				
			result=data.getString("code");			
			return result;
		} catch (JSONException e) {
		}
		return result ;
	}
	
	public Integer login(String username,String password){
		try {
			 Map<String,Object> map = new HashMap<String, Object>();  
			 map.put("phone",username);  
			 map.put("password",password);  
							   
			 JSONObject jsonObject = HttpTool.jsonPost("/app/app_login/login", map);  
			 Log.i(TAG,"登录返回的数据："+jsonObject.toString());
			 if(null == jsonObject){
				 return 0;
			 }
			 Log.d(TAG,jsonObject.toString(4));
			 // The success value is returned unchanged for the caller to compare with
			 // Result.SUCCESS, and the id and name are stored whatever it is, as long as a data
			 // object is present; a missing data object ends in the return of 0.
			 int result=jsonObject.getInt("success");
			 JSONObject data=jsonObject.getJSONObject("data");
			 int id	=NetworkTool.checkAndGetInt(data, "userid");
			 String name	=NetworkTool.checkAndGetString(data, "username");
			 Log.i(TAG,"返回的id为："+id);
			 NetworkTool.setsUserId(id);
			 NetworkTool.setsUserName(name);
			 return result;
		} catch (JSONException e) {
		}
		return 0;
	}

	public Integer resetPassword(int code, EditText pwdEt1) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			// The numeric code is sent as text, for example 1234 becomes "1234"; a null EditText
			// puts a null value, which HttpTool sends as "null".
			map.put("code", code+"");
			map.put("passwd", pwdEt1 == null ? null : pwdEt1.getText().toString());
			
			JSONObject jsonObject = HttpTool.jsonPost("/app/resetpasswd", map);
			 // A reply with no success field, such as the empty object HttpTool returns on
			 // failure, throws here and ends in the return of 0 below.
			 int result=jsonObject.getInt("success");
			 return  result;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

}
