/*
 * Lets a user reset their password by phone. When the screen opens it asks the server to text a
 * code to the number in the "phoneNum" extra. The confirm button then validates the code and the
 * twice-typed password and posts them to the server. Each network call runs in an AsyncTask whose
 * onPostExecute shows the outcome as a toast. The screen closes afterwards, except after a code
 * was sent. Both calls count as successful when the reply text contains "999". The msg field
 * carries the server's message from msgCode to the first task's result handler.
 */
package com.example.doctorsees;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.common.ProgressTool;
import com.common.QiuyiAPP;
import com.common.Tool;
import com.example.doctorsees.net.Result;
import com.example.doctorsees.net.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordView extends Activity implements View.OnClickListener{
	private static final String TAG = ResetPasswordView.class.getSimpleName();
	private Button backBtn, defineBtn;
	private EditText identifyEt, pwdEt1, pwdEt2;
	private ProgressDialog mProgressDialog;
	/**
	 * onStop flags the tasks tracked here, and ResetPasswordTask checks that flag before touching
	 * the UI.
	 */
	private List<CheckStopAsyncTask> mAsyncTask = new ArrayList<CheckStopAsyncTask>();
    /**
     * Written by msgCode on the worker thread and read in onPostExecute, which AsyncTask runs
     * after doInBackground returns.
     */
    private String msg;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpassword_view);
		Intent intent = getIntent();
		final String phoneNum = intent.getStringExtra("phoneNum");
		System.out.println(phoneNum);
		// The code is requested as soon as the screen opens. If that fails, the server's msg or
		// the local fallback is shown and the screen closes, since there is no code to enter.
		new AsyncTask<String, String, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				return msgCode(phoneNum);
			}
			@Override
			protected void onPostExecute(Boolean msgStatic) {
				if (msgStatic) {
					Toast.makeText(getApplicationContext(), "系统已向您的手机发送验证码短消息，请注意查收！", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
					finish();
				}
			}
		}.execute();
		backBtn = (Button) this.findViewById(R.id.back);
		backBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		defineBtn = (Button) this.findViewById(R.id.define);
		defineBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text fields are looked up on each click, since onCreate binds only the two
				// buttons.
				identifyEt = (EditText) findViewById(R.id.identify);
				pwdEt1 = (EditText) findViewById(R.id.password);
				pwdEt2 = (EditText) findViewById(R.id.confirm);
				
				
				String identifyNum = identifyEt.getText().toString().trim();
				String password1 = pwdEt1.getText().toString().trim();
				String password2 = pwdEt2.getText().toString().trim();
				// checkData already shows a toast for the first rule that fails, so a false result
				// needs nothing more here.
				boolean checkStatic = checkData(password1, password2, identifyNum);
				if (checkStatic) {
					new AsyncTask<String, String, Boolean>() {
						@Override
						protected Boolean doInBackground(String... params) {
							return resetPassword(phoneNum, password1, password2, identifyNum);
						}
						@Override
						protected void onPostExecute(Boolean resetStatic) {
							// Both outcomes close the screen, so retrying means opening it again,
							// which also requests a new code.
							if (resetStatic) {
								Toast.makeText(getApplicationContext(), "密码重置成功！请使用新密码进行登陆！", Toast.LENGTH_LONG).show();
								finish();
							} else {
								Toast.makeText(getApplicationContext(), "密码重置失败！系统返回异常信息！", Toast.LENGTH_LONG).show();
								finish();
							}
						}
					}.execute();
				}
				
				
			}
		});
	}
	/**
	 * Posts the new password, phone number and code to editPassword. It reports only whether the
	 * raw reply text contains "999"; the reply is not parsed.
	 */
	protected boolean resetPassword(String phoneNum, String password,
			String password2, String identifyNum) {
		String reqUrl = Splash.ip + "/appPerson/editPassword";
		TreeMap<String, String> map = new TreeMap<String, String>();
		map.put("password", password);
		map.put("username", phoneNum);
		map.put("code", identifyNum);
		// repassword also gets the first entry, since checkData has already required both entries
		// to be equal.
		map.put("repassword", password);
	    String result = QiuyiAPP.toPostData(reqUrl, map, "UTF-8");
	    return result.contains("999");
	}
	private void initComponents(){
		backBtn = (Button) this.findViewById(R.id.back);
		defineBtn = (Button) this.findViewById(R.id.define);
		identifyEt = (EditText) this.findViewById(R.id.identify);
		pwdEt1 = (EditText) this.findViewById(R.id.password);
		pwdEt2 = (EditText) this.findViewById(R.id.confirm);	
	}
	/**
	 * Back closes the screen. Define, when its check passes, starts a ResetPasswordTask and
	 * records it in mAsyncTask so onStop can flag it.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.define:
			String identifyStr = identifyEt.getText().toString().trim();
			String pwd1 = pwdEt1.getText().toString().trim();
			String pwd2 = pwdEt2.getText().toString().trim();

			int identifyNum;
			if (pwdEt1.equals(pwdEt2)) {
				try {
					identifyNum = Integer.parseInt(identifyEt.getText().toString().trim());
				} catch (Exception e) {
					Toast.makeText(this, "对不起，您输入的验证码有误", Toast.LENGTH_SHORT).show();
				}
				ResetPasswordTask resetPasswordTask = new ResetPasswordTask();
				resetPasswordTask.execute();
				mAsyncTask.add(resetPasswordTask);
			}
			break;
		}
	}
	
	/**
	 * Resets through UserManager with the typed code parsed as an int, showing a commit dialog
	 * meanwhile. On Result.SUCCESS it opens LoginView with FLAG_ACTIVITY_CLEAR_TOP, which removes
	 * activities above an existing LoginView in the back stack.
	 */
	public class ResetPasswordTask extends CheckStopAsyncTask<String, String, Integer>{

		@Override
		protected Integer doInBackground(String... params) {
			int  identifyCode = Integer.parseInt(identifyEt.getText().toString().trim());
			UserManager um = new UserManager();
			return um.resetPassword(identifyCode,  pwdEt1);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressTool.createCommitDialog(ResetPasswordView.this);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Dismissing the dialog and navigating are skipped once onStop has flagged the task
			// through setStop.
			if (!getStop()) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				if (result == Result.SUCCESS) {
					Intent login_intent = new Intent(ResetPasswordView.this, LoginView.class);
					login_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(login_intent);
				}
			}
		}

	}
	@Override
	protected void onStop() {
		for (int i = 0; i < mAsyncTask.size(); i++) {
			mAsyncTask.get(i).setStop();
		}
		super.onStop();
	}

    /**
     * Checks the password rules first and the code second; && skips the code check and its toast
     * when the password fails.
     */
    public boolean checkData(String passwordNum, String codeNum){
    	return checkPassword(passwordNum) && checkIdentify( codeNum);
    }
    /**
     * Requests the code with flag "2" and the phone number as username. msg takes the reply's
     * "msg" text, or a fixed fallback when that cannot be read as JSON. The return value still
     * comes from a plain search for "999" in the reply.
     */
    private boolean msgCode(String phoneNum){
    	String reqUrl = Splash.ip + "/appPerson/getCode";
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("flag", "2");
		map.put("username", phoneNum);
		String result = QiuyiAPP.toGetData(reqUrl, map, "UTF-8");
		try {
			msg = new JSONObject(result).getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
			msg = "系统返回异常信息！";
		}
		return result.contains("999");
    }
    /**
     * Only the length is checked. An empty string asks for a code, and any other length but 5,
     * such as "1234", gets the five-digit message.
     */
    private boolean checkIdentify(String identifyNum){
    	boolean result = true;
    	if (identifyNum.length() == 0) {
			Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_LONG).show();
			result = false;
		} else if (identifyNum.length() != 5) {
			Toast.makeText(getApplicationContext(), "验证码为5位纯数字", Toast.LENGTH_LONG).show();
			result = false;
		}
	    return result;
    }
    /**
     * Checks in order: empty, then a length of 6 to 12 inclusive, then Tool.checkPassword for the
     * allowed characters. For example, "abc12" has 5 characters and fails the length check. Each
     * failure shows one toast.
     */
    private boolean checkPassword(String passwordNum){
    	boolean result = true;
    	if (passwordNum.length() == 0) {
			Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_LONG).show();
			result = false;
		} else if (passwordNum.length() < 6 || passwordNum.length() > 12) {
			Toast.makeText(getApplicationContext(), "密码长度最少6位数最多12位", Toast.LENGTH_LONG).show();
			result = false;
		} else {
			// 检查密码是否符合规则
			if (!Tool.checkPassword(passwordNum)) {
				Toast.makeText(getApplicationContext(), "密码只能是位大小写字母或数字，不能包含特殊字符", Toast.LENGTH_LONG).show();
				result = false;
			}
		}
    	return result;
    }
    /**
     * && stops at the first failing password, so only one toast appears. The code is checked only
     * after both passwords pass and match.
     */
    public boolean checkData(String passwordNum1, String passwordNum2, String codeNum){
    	boolean result = false;
    	// 判断密码合不合法
		if (checkPassword(passwordNum1) && checkPassword(passwordNum2)) {
			if (!passwordNum1.equals(passwordNum2)) {
				Toast.makeText(getApplicationContext(), "两次密码输入不一致，请重新输入", Toast.LENGTH_LONG).show();
				result = false;
			} else {
				// 判断验证码合不合法
				if (checkIdentify(codeNum)) {
					result = true;
				}
			}
		}
		return result;
    }
}
