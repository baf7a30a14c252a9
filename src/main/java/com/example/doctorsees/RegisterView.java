/*
 * Handles sign-up by phone number, password and SMS code. A single click listener handles three
 * buttons: back finishes the screen, "get code" checks the phone and sends a GET to Splash.ip +
 * "/appPerson/getCode", and register runs all three field checks and then POSTs to
 * "/appPerson/register". Both requests run in AsyncTasks, and their responses are handled on the
 * UI thread, where containing "999" counts as success. A successful registration stores the
 * username in the "data" preferences and opens LoginView. onStop asks every task held in
 * mAsyncTask to stop.
 */
package com.example.doctorsees;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.common.ProgressTool;
import com.common.QiuyiAPP;
import com.common.SharePreferenceUtil;
import com.common.Tool;
import com.example.doctorsees.net.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 * 
 */
public class RegisterView extends Activity {
	private Button backBtn;
	private Button getidentifyBtn;
	private Button registerBtn;
	private EditText phoneEt;
	private EditText passwordEt;
	private EditText identifyEt;
	/**
	 * Assigned only in RegistTask.onPreExecute.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Holds the status text from the last getCode response, or a fallback text when that response
	 * cannot be parsed.
	 */
	private String msg;
	private static final String TAG = RegisterView.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initComponents();
		setComponentsListener();
	}

	private void initComponents() {
		backBtn = (Button) findViewById(R.id.back);
		getidentifyBtn = (Button) findViewById(R.id.get_identify);
		registerBtn = (Button) findViewById(R.id.register);
		phoneEt = (EditText) findViewById(R.id.phone);
		passwordEt = (EditText) findViewById(R.id.password);
		identifyEt = (EditText) findViewById(R.id.identify);
	}

	private void setComponentsListener() {
		// One listener instance serves all three buttons and tells them apart by view id.
		getidentify getidentify = new getidentify();
		backBtn.setOnClickListener(getidentify);
		getidentifyBtn.setOnClickListener(getidentify);
		registerBtn.setOnClickListener(getidentify);
	}

	private class getidentify implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.get_identify:
				// Trimming keeps leading and trailing spaces out of the length checks.
				String phoneNum = phoneEt.getText().toString().trim();
				boolean checkPhoneNum = checkPhoneNum(phoneNum);
				if (checkPhoneNum) {
					Log.i(TAG, "======================");
					msgCode(phoneNum);
				}
				break;
				
			case R.id.register:
				final String identifyNum = identifyEt.getText().toString()
						.trim();
				final String phoneNum2 = phoneEt.getText().toString().trim();
				final String password = passwordEt.getText().toString().trim();
				// register starts only if all three checks passed.
				if (checkData(phoneNum2, password, identifyNum)) {
					register(phoneNum2, password, identifyNum);
				}

				break;

			default:
				break;
			}
		}
	}

	/**
	 * The else-if condition reduces to length != 11, so 10 or 12 characters trigger the format
	 * Toast and 11 passes. The characters themselves are not inspected.
	 */
	private boolean checkPhoneNum(String phoneNum) {
		boolean flag = false;
		if (phoneNum.length() == 0) {
			Toast.makeText(getApplicationContext(), "请输入手机号",
					Toast.LENGTH_LONG).show();
		} else if (!(phoneNum.length() == 11 && phoneNum.length() >= 11)) {
			Toast.makeText(getApplicationContext(), "手机号应为11位纯数字",
					Toast.LENGTH_LONG).show();
		} else {
			flag = true;
		}
		return flag;
	}

	public void register(String username, String password, String code) {
		// Splash.ip is read each time a request is made, so the request goes to whatever host is
		// set at that moment.
		final String reqUrl = Splash.ip+"/appPerson/register";
		// A TreeMap keeps its keys sorted: code, password, username.
		final TreeMap<String,String> map=new TreeMap<String, String>();
		map.put("password", password);
		map.put("username", username);
		map.put("code", code);
		new AsyncTask<String, String, String>() {
	
			@Override
			protected String doInBackground(String... params) {
				// Runs off the UI thread. The response string is then handed to onPostExecute.
				return QiuyiAPP.toPostData(reqUrl, map, "UTF-8");
			}	
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Success is a substring match, so "999" anywhere in the response counts.
				if(result.contains("999")){//999代表成功通信
					Toast.makeText(getApplicationContext(),
							"注册成功！请用刚注册成功的账户密码进行登陆！", Toast.LENGTH_LONG).show();
					SharePreferenceUtil spTool=new SharePreferenceUtil(RegisterView.this, "data");
					// The stored username is the phone number, because register is called with
					// phoneNum2 as its username.
					spTool.saveSharedPreferences("username", username);//用户名
					spTool.saveSharedPreferences("saveUsername", true);
					Intent intent=new Intent(RegisterView.this, LoginView.class);
					// This activity is not finished, so it stays on the back stack beneath
					// LoginView.
					startActivity(intent);
				}else{
					Toast.makeText(getApplicationContext(),
							"注册失败！系统返回异常信息！", Toast.LENGTH_LONG).show();
				}
			}

		}.execute();
		
	}

	/**
	 * && stops at the first failure, so only one Toast appears. For example, an empty phone shows
	 * "请输入手机号", and the password and code are never checked.
	 */
	public boolean checkData(String phoneNum2, String password, String identifyNum) {
		return checkPhoneNum(phoneNum2) && checkPassword(password) && checkIdentify(identifyNum);
	}

	/**
	 * 请求后台，下发短信验证码
	 * @param phone
	 */
	private void msgCode(String phone) {
		final String reqUrl = Splash.ip+"/appPerson/getCode";
		// flag "1" is sent together with the phone as "username" in a GET request.
		final TreeMap<String,Object> map=new TreeMap<String, Object>();
		map.put("flag", "1");
		map.put("username", phone);
		new AsyncTask<String, String, String>() {	
			@Override
			protected String doInBackground(String... params) {
				
				return QiuyiAPP.toGetData(reqUrl, map, "UTF-8");
			}
			@Override
			protected void onPostExecute(String result) {
				try {
					// The response is parsed before the 999 check, but msg is shown only in the
					// failure branch.
					JSONObject jo=new JSONObject(result);
					// If the response is not JSON or has no msg, the failure Toast says so.
					msg = jo.getString("msg");//放在外部msg，请求状态信息
				} catch (JSONException e) {
					e.printStackTrace();
					msg = "系统返回异常信息！";
				}
				if(result.contains("999")){//999代表成功通信
					Toast.makeText(getApplicationContext(),
							"系统已向您的手机发送验证码短消息，请注意查收！", Toast.LENGTH_LONG).show();
				}else{
					//用返回信息作为Toast提示
					Toast.makeText(getApplicationContext(),
							msg, Toast.LENGTH_LONG).show();
				}
			}

		}.execute();
		
	}
/**
 * 密码长度最少6位，最多12位，字符由Tool.checkPassword校验
 */
private boolean checkPassword(String password) {
	String str;
	boolean flag = false;
	// The checks run in order and the first one to fail shows its Toast. For example, 5 or 13
	// characters fail the length rule, while 8 letters reach Tool.checkPassword.
	if (password.length() == 0) {
		str = "请输入密码";
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
	} else if (password.length() < 6 || password.length() > 12) {
		str = "密码长度最少6位数最多12位";
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG)
				.show();
	} else if (!Tool.checkPassword(password)) {
		str = "密码只能是位大小写字母或数字，不能包含特殊字符";
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG)
				.show();
	} else {
		flag = true;
	}
	return flag;
}
private boolean checkIdentify(String identifyNum) {
	boolean flag = false;
	if (identifyNum.length() == 0) {
		Toast.makeText(getApplicationContext(), "请输入验证码",
				Toast.LENGTH_LONG).show();
	} else if (identifyNum.length() != 5) {
		Toast.makeText(getApplicationContext(), "验证码为5位纯数字",
				Toast.LENGTH_LONG).show();
	} else {
		flag = true;
	}
	return flag;
}
	/**
	 * onStop calls setStop on each task held in this list.
	 */
	private List<CheckStopAsyncTask> mAsyncTask = new ArrayList<CheckStopAsyncTask>();
	/**
	 * Reads the phone and password in the background step and passes the password as both of
	 * regist's last two arguments. onPreExecute creates the commit dialog before that step runs.
	 */
	private class RegistTask extends
			CheckStopAsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... arg0) {
			String phone = phoneEt.getText().toString().trim();
			String password = passwordEt.getText().toString().trim();
			UserManager userManager = new UserManager();
			return userManager.regist(phone, password, password);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressTool.createCommitDialog(RegisterView.this);
		}

	}
	@Override
	protected void onStop() {
		// Each task is signalled to stop before the activity finishes stopping.
		for (int i = 0; i < mAsyncTask.size(); i++) {
			mAsyncTask.get(i).setStop();
		}
		super.onStop();
	}
}
