/*
 * Sends JSON requests through JSONNet and reads fields from the replies. jsonPost and
 * getGPSPositon each create a new JSONNet and post to a host and port taken from DoctorSeeConfig.
 * executeWithOutReturn calls jsonPost and then checkAndGetInt to reduce a reply to its success
 * code. The checkAndGet readers return a fallback value (0, an empty string, an empty array, 0.0
 * or -0.0F) when a key is absent or its value cannot be read as the wanted type. sUserId and
 * sUserName are static, so every caller shares one copy through the setters and getters.
 */
package com.common;

import android.util.Log;

import com.lanmebex.libjsonet.JSONNet;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkTool {
    private static final String TAG = NetworkTool.class.getSimpleName();

    //保存userid供后面使用
    private static int sUserId = 0;
    /**
     * sUserId starts at 0 and sUserName starts empty until a setter runs.
     */
    private static String sUserName="";

    public static void setsUserId(int val){
        sUserId = val;
    }
    public static int getsUserid(){
        return sUserId;
    }

    public static void setsUserName(String val){
        sUserName = val;
    }
    public static String getsUserName(){
        return sUserName;
    }

    /**
     * A reply may come back null; executeWithOutReturn maps that case to 20400.
     */
    public static JSONObject jsonPost(String path, JSONObject params) throws JSONException {
        JSONNet mJsonNet = new JSONNet();

        String mHost = DoctorSeeConfig.URL;
        int mPort = DoctorSeeConfig.PORT;

        return mJsonNet.syncPost(mHost,mPort,path,params);
    }

    public static JSONObject getGPSPositon(JSONObject params) throws JSONException {
        JSONNet mJsonNet = new JSONNet();

        String mHost = DoctorSeeConfig.BAIDUGPS;
        int mPort = DoctorSeeConfig.PORT;
        String path=DoctorSeeConfig.GETPOSITION;

        return mJsonNet.syncPost(mHost,mPort,path,params);
    }

    /**
     * Returns 0 both for a missing key and for a value that getInt cannot coerce. Every exception
     * is caught inside, so the declared JSONException never escapes.
     */
    public static int checkAndGetInt(JSONObject object,String val) throws JSONException
    {
        int result = 0;
        try{
            if(object.has(val) && object.get(val)!=null){
                result = object.getInt(val);
            }
        }
        catch(JSONException e){

        }catch (Exception e){
            Log.v(TAG,e.getMessage());
        }
        return result;
    }

    /**
     * Works like checkAndGetInt, but the caller chooses the fallback. Passing -1, for example,
     * lets the caller tell a missing field apart from a real 0.
     */
    public static int checkAndGetIntWithDefault(JSONObject object,String val,int result) throws JSONException
    {
        try{
            if(object.has(val) && object.get(val)!=null){
                result = object.getInt(val);
            }
        }catch(JSONException e){
        }catch (Exception e){
            Log.v(TAG,e.getMessage());
        }
        return result;
    }

    public static String checkAndGetString(JSONObject object,String val) throws JSONException
    {
        String result = "";
        try{
            if(object.has(val) && object.get(val)!=null){
                // Values are URL-decoded, so "a%20b" becomes "a b" and "+" becomes a space. A
                // malformed escape throws IllegalArgumentException, which is caught below and
                // leaves the result empty.
                result = URLDecoder.decode((object.getString(val)));
            }

        }catch(JSONException |IllegalArgumentException e){
        }catch (Exception e){
            Log.v(TAG,e.getMessage());
            result = "";
        }
        return result;
    }

    public static JSONArray checkAndGetArray(JSONObject object,String val) throws JSONException
    {
        JSONArray result;

        try{
            if(object.has(val) && object.get(val)!=null){
                // A value that is present but is not an array makes getJSONArray throw, which is
                // caught and gives an empty array, so the result is never null.
                result = object.getJSONArray(val);

            }else{
                result = new JSONArray();
            }
        }catch(JSONException e){
            result = new JSONArray();
        }catch (Exception e){
            Log.v(TAG,e.getMessage());
            result = new JSONArray();
        }

        return result;
    }

    public static Double checkAndGetDouble(JSONObject object,String val) throws JSONException
    {
        Double result;

        try{
            if(object.has(val) && object.get(val)!=null){
                result = object.getDouble(val);
            }else{
                result = 0.0;
            }
        }catch(JSONException e){
            result = 0.0;
        }catch (Exception e){
            result = 0.0;
            Log.v(TAG,e.getMessage());
        }

        return result;
    }

    public static Float checkAndGetFloat(JSONObject object,String val) throws JSONException{
        Float result;
        try{
            if(object.has(val) && object.get(val)!=null){
                // The value is read as text and then parsed, so both 1.5 and "1.5" give 1.5f.
                // Non-numeric text throws NumberFormatException, which the generic catch turns
                // into -0.0F.
                result = Float.parseFloat(object.getString(val));
            }else{
                // Comparing the unboxed -0.0F with == gives equality with 0.0F, but Float.equals
                // tells the two apart.
                result = -0.0F;
            }
        }catch (JSONException e){
            result = -0.0F;
        }
        catch (Exception e){
            result = -0.0F;
            Log.v(TAG,e.getMessage());
        }
        return result;
    }

    /* 返回服务器结果中的 success 字段
     * 0 代表 JSON 解析出错
     * 20400 代表服务器没有返回结果
     */
    public static Integer executeWithOutReturn(String path, JSONObject params) {

        int ret;
        try {
            JSONObject jsonObject = jsonPost(path, params);

            // Checking for null before logging means toString is never called on a null reply.
            if (jsonObject == null) {
                ret = 20400;
                return ret;
            }

            // toString(4) pretty-prints with a four-space indent. It can throw JSONException,
            // which leads to ret = 0.
            Log.v(TAG,jsonObject.toString(4));

            // A reply with no success field also yields 0, the same code used for a parse error.
            ret = checkAndGetInt(jsonObject, "success");
        } catch (JSONException e) {
            ret = 0;
        }

        return ret;

    }
}
