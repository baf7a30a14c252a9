/*
 * Shows the login screen and restores saved credentials from the "data" preferences through
 * SharePreferenceUtil. The login button checks the phone number and password, then login posts
 * them to /appPerson/checkUser. A response containing "999" counts as success: the user id, login
 * flag and time are saved, the remember-me choice decides whether the password is kept, and the
 * screen closes. A second flow runs through onClick and LoginTask, which logs in with UserManager,
 * stores the result in mPreference and opens QuestionMain. In that flow a shared Timer cancels all
 * pending tasks after 10 seconds, and onStop marks the tasks stopped and cancels the timer.
 */
package com.example.doctorsees;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mapapi.MKGeneralListener;
import com.common.NetworkTool;
import com.common.ProgressTool;
import com.common.QiuyiAPP;
import com.common.SharePreferenceUtil;
import com.common.Tool;
import com.example.doctorsees.net.Result;
import com.example.doctorsees.net.UserManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginView extends Activity implements View.OnClickListener {
	public static int mArea = 1;

	private Resources mResource;

	private static final String TAG = LoginView.class.getSimpleName();
	private Button backBtn, loginBtn, forgetBtn;
	private EditText mUsername, mPassword;
	private CheckBox rememberCheck;

	private SharedPreferences mPreference;
	private Timer mTimer = null;
	private ProgressDialog mProgressDialog;
	/**
	 * Every LoginTask started from onClick is added here and never removed, so each timeout also
	 * cancels earlier tasks.
	 */
	private List<CheckStopAsyncTask> mAsyncTask = new ArrayList<CheckStopAsyncTask>();
	
	
	 private static final String CONSUMER_KEY = "-------"; // 替换为开发者的Consumer key

	    private static final String CONSUMER_SECRET = "---------";

	    private static final JSONArray items = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);

		mUsername = (EditText)findViewById(R.id.username);

		mPassword = (EditText)findViewById(R.id.password);

		backBtn = (Button) findViewById(R.id.back);

		rememberCheck = (CheckBox) findViewById(R.id.remember);

		loginBtn = (Button) findViewById(R.id.login);
		
		forgetBtn = (Button) findViewById(R.id.forget_password);
		
		SharePreferenceUtil spTool = new SharePreferenceUtil(LoginView.this, "data");
		// An 11-digit phone number passes the length check of at least 10, so any username saved
		// by login is restored.
		if (spTool.loadBooleanSharedPreference("saveUsername")) {//保存用户名了
			
			String spUserName = spTool.loadStringSharedPreference("username");
			if (spUserName != "" && spUserName.length() >= 10) {
				mUsername.setText(spUserName);
			}
		}
		boolean rememberMeStatic = spTool.loadBooleanSharedPreference("rememberMe");
		// The password is restored only when both savePassword and rememberMe are true; login sets
		// them together only if the box was checked.
		if (spTool.loadBooleanSharedPreference("savePassword") && rememberMeStatic) {
			String spPassword = spTool.loadStringSharedPreference("password");
			if (spPassword != "" && spPassword.length() >= 5 && rememberMeStatic) {
				mPassword.setText(spPassword);
			}
		}
		if(rememberMeStatic){
			rememberCheck.setChecked(true);
		}
		
		forgetBtn.setOnClickListener(new View.OnClickListener()   
    	{   
    	public void onClick(View v) {
				String phoneNum= mUsername.getText().toString().trim();
				System.out.println("username = "+ Splash.username);
				// Reset is opened only for a number that passes checkPhoneNum, and that number is
				// passed on as the phoneNum extra.
				if(checkPhoneNum(phoneNum)){
				Intent intent = new Intent(LoginView.this, ResetPasswordView.class);
				intent.putExtra("phoneNum", phoneNum);
				startActivity(intent);
				}
				else
					return;
			}  
    	}); 
		backBtn.setOnClickListener(new View.OnClickListener() {//登陆界面中，返回按钮的点击事件

					public void onClick(View v) {
						finish();// 直接关闭Login页面。

					}

				});

		/** 登陆处理 */
		loginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String phoneNum= mUsername.getText().toString().trim();
				String password=mPassword.getText().toString().trim();
				// Splash.username is set before validation, so it holds the typed text even when
				// the checks fail.
				Splash.username = phoneNum;
				boolean  checkStatic =  checkData(phoneNum,password);
				if( checkStatic){
					login(phoneNum,password);
				}
				else{
					return;
				}
			}
		});
	}
	protected void login(String phoneNum, String password) {
		// A TreeMap sends the parameters sorted by key, password before username.
		String reqUrl =Splash.ip+"/appPerson/checkUser";
		TreeMap<String, String> map = new TreeMap<String, String>();
		
		map.put("password", password);
		map.put("username", phoneNum);
		final SharePreferenceUtil spTool = new SharePreferenceUtil(LoginView.this, "data");
		new AsyncTask<String,String,String>(){
			protected String doInBackground(String... params) {				
				return QiuyiAPP.toPostData(reqUrl,map,"UTF-8");
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Success is detected by the substring "999" anywhere in the response. Parsing the
				// user id is tried after that, and a JSON error there still shows success and
				// closes the screen.
				if(result.contains("999")){
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
					String nowTime = df.format(new Date());// new Date()为获取当前系统时间
					System.out.println(nowTime);
					System.out.println(result);
					try {
						JSONObject jo = new JSONObject(result.toString());
						JSONObject jsonObject = jo.getJSONObject("data");
						System.out.println("jsonObject = "+jsonObject);
						String userid = jsonObject.getString("userid").toString();
						Splash.uid = userid;
						spTool.saveSharedPreferences("userid", userid);
						spTool.saveSharedPreferences("isLogin", true);
						spTool.saveSharedPreferences("loginTime", nowTime);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					Toast.makeText(getApplicationContext(), "登陆成功！", Toast.LENGTH_LONG).show();	
					// When checked, the password and all three flags are saved. When unchecked,
					// only the username is kept, the password is removed, and both flags become
					// false, so the next onCreate leaves the password field empty.
					if(rememberCheck.isChecked()){
						spTool.saveSharedPreferences("username", phoneNum);
						spTool.saveSharedPreferences("password", password);
						spTool.saveSharedPreferences("saveUsername", true);
						spTool.saveSharedPreferences("savePassword", true);
						spTool.saveSharedPreferences("rememberMe", true);
					}else {
						spTool.saveSharedPreferences("username", phoneNum);
						spTool.saveSharedPreferences("saveUsername", true);
						spTool.removeKey("password");
						spTool.saveSharedPreferences("savePassword", false);
						spTool.saveSharedPreferences("rememberMe", false);
					}
					finish();
					
					
				}
				else{
				Toast.makeText(getApplicationContext(), "登陆失败！用户名或密码不正确！", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();  //实现了这两个方法之后，即可访问数据结果。
	}
	/**
	 * Shows at most one toast and returns true only for 6 to 12 characters that Tool.checkPassword
	 * accepts; for example, a 5-character password stops at the length message.
	 */
	private boolean checkPassword(String  passwordNum ) {
		boolean flag = false;
		if (passwordNum.length() == 0) {
			Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_LONG).show();
		} else if (passwordNum.length() < 6 || passwordNum.length() > 12) {
			Toast.makeText(getApplicationContext(), "密码长度最少6位数最多12位", Toast.LENGTH_LONG).show();

		} else if (!Tool.checkPassword(passwordNum)) {
			Toast.makeText(getApplicationContext(), "密码只能是位大小写字母或数字，不能包含特殊字符", Toast.LENGTH_LONG).show();
		
		} else 
			flag = true;
		return flag;
	
	}
	/**
	 * Accepts exactly 11 characters; for example, a 10-character entry shows the length message.
	 * This method does not check that the characters are digits.
	 */
	private boolean checkPhoneNum(String phoneNum) {
		boolean flag = false;
		if (phoneNum.length() == 0) {
			Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_LONG).show();
		} else if((phoneNum.length()!=11)){
			Toast.makeText(getApplicationContext(), "手机号应为11位纯数字", Toast.LENGTH_LONG).show();
		}
		else if(! (phoneNum.length()>=11))	{
				Toast.makeText(getApplicationContext(), "手机号应为11位纯数字", Toast.LENGTH_LONG).show();
		}

		else 
			flag = true;
		return flag;
	}
	// check username and password
		public boolean checkData(String  phoneNum ,String passwordNum) {

			boolean flag = false;
			// Because && short-circuits, the password is checked only after the phone number
			// passes, so the user sees one message at a time.
			if(checkPhoneNum(phoneNum)&&checkPassword(passwordNum))	{
				flag = true;
				
			}
			else
				flag = false;
	
			return flag;
		}
		
	private void initComponents() {
		mResource = getResources();
		backBtn = (Button) findViewById(R.id.back);
		loginBtn = (Button) findViewById(R.id.login);
		forgetBtn = (Button) findViewById(R.id.forget_password);
		rememberCheck = (CheckBox) findViewById(R.id.remember);

		mUsername = (EditText) findViewById(R.id.username);
		mPassword = (EditText) findViewById(R.id.password);
		 mPreference = getSharedPreferences("doctorsee_system_setting",
		 MODE_PRIVATE);

		mPreference.getString("doctorsee_support_setting", "");
	}

	/**
	 * This variant accepts either a mobile number or an email and allows 6 to 14 password
	 * characters. It reports every failure after the empty case with the same login_wrong_username
	 * string, and mResource must already be set by initComponents.
	 */
	private boolean checkData() {
		boolean isRight = false;
		String userName = mUsername.getText().toString().trim();
		String password = mPassword.getText().toString().trim();
		if (mUsername.getText().toString().length() == 0) {
			Tool.toastCenter(getApplication(), mResource.getString(R.string.login_no_username));
		} else if (Tool.isMobileNO(userName) || Tool.isEmail(userName)) {
			if (mPassword.getText().length() >= 6
					&& mPassword.getText().length() <= 14) {
				if (Tool.checkPassword(password)) {
					isRight = true;
				} else {
					Tool.toastCenter(getApplication(), mResource.getString(R.string.login_wrong_username));
				}
			} else {
				Tool.toastCenter(getApplication(), mResource.getString(R.string.login_wrong_username));
			}

		} else {
			Tool.toastCenter(getApplication(), mResource.getString(R.string.login_wrong_username));
		}
		return isRight;
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.login:

			// The request starts only when the network is available and checkData passes.
			if (Tool.networkAvailable(LoginView.this) && checkData()) {
				LoginTask loginTask = new LoginTask();
				loginTask.execute();

				mAsyncTask.add(loginTask);

				// A new Timer is created only when none exists. Each click schedules its own
				// 10-second timeout, which cancels every task in mAsyncTask and dismisses the
				// dialog.
				if (mTimer == null) {
					mTimer = new Timer();
					mTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							for (int i = 0; i < mAsyncTask.size(); i++) {
								mAsyncTask.get(i).cancel(true);
							}
							if (null != mProgressDialog) {
								mProgressDialog.dismiss();
							}
							Log.i(TAG, "loginTask canceled.");
						}
					}, 10000L);
				} else {
					mTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							for (int i = 0; i < mAsyncTask.size(); i++) {
								mAsyncTask.get(i).cancel(true);
							}
							if (null != mProgressDialog) {
								mProgressDialog.dismiss();
							}
							Log.i(TAG, "loginTask canceled.");
						}
					}, 10000L);
				}

			}
			break;
		case R.id.remember:
			intent = new Intent(this, ResetPasswordView.class);
			startActivity(intent);
			break;
		case R.id.forget_password:
			intent = new Intent(this, ResetPasswordView.class);
			startActivity(intent);
			break;

		}
	}

	/**
	 * The username is captured in the background so that onPostExecute can store exactly the name
	 * that was sent.
	 */
	private class LoginTask extends CheckStopAsyncTask<String, String, Integer> {
		private String username = "";

		@Override
		protected Integer doInBackground(String... params) {
			final String userName = mUsername.getText().toString().trim();
			final String password = mPassword.getText().toString().trim();
			username = userName;
			UserManager manager = new UserManager();
			return manager.login(userName, password);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (null != mProgressDialog) {
				mProgressDialog.dismiss();
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// getStop is set by onStop, so a result that arrives after the screen stops neither
			// dismisses the dialog nor navigates.
			if (this.getStop()) {
				return;
			}

			if (null != mProgressDialog) {
				mProgressDialog.dismiss();
			}
			// Only SUCCESS saves the user id, username and submitted name and opens QuestionMain;
			// any other result just closes the dialog.
			if (result.intValue() == Result.SUCCESS) {
				SharedPreferences.Editor editor = mPreference.edit();
				editor.putInt("doctorsee_userid_setting", NetworkTool.getsUserid());
				editor.putString("doctorsee_username_setting", NetworkTool
						.getsUserName());
				editor.putString("doctorsee_support_setting", username);
				editor.commit();

				Intent loginIntent = new Intent(LoginView.this, QuestionMain.class);
				LoginView.this.startActivity(loginIntent);
				LoginView.this.finish();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created here, before doInBackground, so both the timeout and the
			// result handlers can dismiss it.
			mProgressDialog = ProgressTool.createloginDialog(LoginView.this);
		}
	}

	@Override
	protected void onStop() {
		for (int i = 0; i < mAsyncTask.size(); i++) {
			// Tasks are flagged rather than cancelled, so their network calls may finish, but
			// onPostExecute ignores the result.
			mAsyncTask.get(i).setStop();
		}
		stopTimer();
		super.onStop();
	}

	public void stopTimer() {
		if (mTimer != null) {
			// A cancelled Timer cannot take new tasks, so the field is reset to null and the next
			// login click creates a fresh Timer.
			mTimer.cancel();
			mTimer = null;
		}
	}
	/**
	 * Both callbacks ignore their error codes.
	 */
	class MyMKGeneralListener implements MKGeneralListener {
		
		@Override
		public void onGetPermissionState(int iError) {
		}
	
		@Override
		public void onGetNetworkState(int iError) {
		}
	}
}
