/*
 * Holds compile-time constants: the server host and port, request paths, and key names for stored
 * settings. NetworkTool.jsonPost pairs URL and PORT with a path such as LOGINPATH, and
 * getGPSPositon pairs BAIDUGPS with PORT and GETPOSITION. The setting keys come as a FIRST set and
 * a parallel SECOND set, with SETTING_FIRSTORSECOND naming the key that records which device is in
 * use.
 */
package com.common;

public class DoctorSeeConfig {
    /**
     * URL is a bare host with no scheme, because jsonPost hands it to syncPost as the host
     * argument next to PORT.
     */
    public static final String URL = "10.10.30.50";
    public static final int PORT = 80;
    public static final String LOGINPATH = "/app/app_login/login";
    public static final String RESETPASSWORDPATH = "/app/resetpasswd";
    public static final String RESETPASSWORDBYEMAIL = "/app/app_login/resetPwdByEmail";
    public static final String REGISTERPATH = "/app/app_register/register";
    /**
     * Unlike URL, this value includes its scheme, yet getGPSPositon passes it as the host in the
     * same syncPost call.
     */
    public static final String BAIDUGPS = "http://api.map.baidu.com";
    public static final String GETPOSITION="/geocoder";
    /**
     * IMAGEURL holds only a scheme prefix, with no host or path.
     */
    public static final String IMAGEURL="http://";
    /**
     * RESETPASSWORD holds the same path text as RESETPASSWORDPATH.
     */
    public static final String RESETPASSWORD="/app/resetpasswd";


    public static final String SETTING_FIRSTORSECOND = "doctorsee_frist_or_second";//第一个设备还是第二个设备

    public static final String SETTING_FIRST_USERNAME = "doctorsee_first_username";
    public static final String SETTING_FIRST_AUTOLOGIN = "doctorsee_first_auto_login";
    public static final String SETTING_FIRST_LOGIN_REMEMBER = "doctorsee_first_remember_password";

    public static final String SETTING_SECOND_USERNAME= "doctorsee_second_username";
    public static final String SETTING_SECOND_AUTOLOGIN = "doctorsee_second_auto_login";
    public static final String SETTING_SECOND_LOGIN_REMEMBER= "doctorsee_second_remember_password";

    public static final String SETTING_LASTEST_USERNAME = "doctorsee_lastst_username";
    public static final String PREFERENCE_SYSTEM_SETTING = "doctorsee_system_setting";//普通设置
    public static final String PREFERENCE_SUPPORT_SETTING = "doctorsee_support_setting";//支持的设备
    public static final String PREFERENCE_USERID_SETTING = "doctorsee_userid_setting";//userid
    public static final String PREFERENCE_USERNAME_SETTING = "doctorsee_username_setting";//username
    public static final String SETTING_LOGIN_AUTOLOGIN = "doctorsee_auto_login";
    public static final String SETTING_LOGIN_REMEMBER = "doctorsee_remember_password";




}
