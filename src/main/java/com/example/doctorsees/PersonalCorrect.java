/*
 * Lets the user change their password by posting the old, new and repeated password with the
 * current Splash.username to the updatePassword endpoint. The request runs in an AsyncTask, and
 * its JSON reply decides the outcome. On success the user is logged out and sent to the login
 * screen; otherwise a failure toast is shown.
 */
package com.example.doctorsees;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.common.QiuyiAPP;
import com.common.SharePreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户密码修改页面
 *
 */
public class PersonalCorrect extends Activity{

	private TextView oldPwdTV;
	private TextView newPwdTV;
	private TextView rePwdTV;
	private Button submitBtn;
	private Button backBtn;
	
    protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.correct_password);
		
		oldPwdTV = (TextView)findViewById(R.id.oldpwd);
		newPwdTV = (TextView)findViewById(R.id.newpwd);
		rePwdTV = (TextView)findViewById(R.id.repwd);
		
		backBtn = (Button) findViewById(R.id.back); // 返回上一页面
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		submitBtn = (Button)findViewById(R.id.submit);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CorrectPassword();
			}
        });
		
	}
        
	/**
	 * The three field values are sent exactly as typed, with no comparison here; the reply decides
	 * success.
	 */
	private void CorrectPassword(){
		
		String oldpwd = oldPwdTV.getText().toString();
		String newpwd = newPwdTV.getText().toString();
		String repwd = rePwdTV.getText().toString();
		
		final String url = Splash.ip + "/otherAsk/updatePassword";
		
		final Map<String, String> parameters = new HashMap<String, String>();
		
		parameters.put("username", Splash.username);
		parameters.put("oldpassword", oldpwd);
		parameters.put("repassword", repwd);
		parameters.put("password", newpwd);
		
		// doInBackground runs the POST off the UI thread, and onPostExecute runs back on the UI
		// thread, where toasts and startActivity are allowed.
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				return QiuyiAPP.toPostData(url, parameters, "UTF-8");
			}

			@Override
			protected void onPostExecute(String result) {
				JSONObject jsonData;
				
				// A reply that cannot be parsed as JSON lands in the catch and shows the same
				// failure toast as a wrong code.
				try {
					jsonData = new JSONObject(result);
					
					// A JSON reply without a "code" field ends with no toast and no navigation.
					if(jsonData.has("code")){
						
						String code= jsonData.getString("code");
						
						// Only code "9999" counts as success. It clears the stored login flag, removes
						// the stored user id and nulls Splash.uid, so the next screen has to be a fresh
						// login.
						if(code.equals("9999")){
						
							Toast.makeText(PersonalCorrect.this, "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
							SharePreferenceUtil spTool=new SharePreferenceUtil(PersonalCorrect.this,"data");
							spTool.saveSharedPreferences("isLogin",false);
							spTool.removeKey("userid");
							Splash.uid = null;
							Intent intent = new Intent(PersonalCorrect.this, LoginView.class);
							startActivity(intent);
							finish(); // 重新登录
							
						}else{
		    				Toast.makeText(PersonalCorrect.this, "修改失败", Toast.LENGTH_SHORT).show();
		    			}
						
					}
				} catch (Exception e) {
					Toast.makeText(PersonalCorrect.this, "修改失败", Toast.LENGTH_SHORT).show();
				}

			}
		}.execute();

	}

}
