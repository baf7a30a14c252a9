/*
 * Lists the signed-in user's own questions and lets each one be opened or deleted. onCreate shows
 * a progress dialog and starts a worker thread that runs showMyQuestion, which refills the static
 * Splash.personal_myquestion list from the server. The thread then posts an empty message, so the
 * handler calls showMyQuestionUI on the main thread to bind that list to the ListView. Tapping a
 * row stores its id in tid before the option dialog opens, and both the detail screen and the
 * delete request read tid, so it must be set first.
 */
package com.example.doctorsees;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.common.QiuyiAPP;
import com.common.SharePreferenceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalMyQuestion extends Activity {
	private ListView mListView;
	private Button backBtn;
	private Button editBtn;
	private MyAdapter listItemAdapter;
	private String tid;
	private String userid;
	
	boolean isEditChange=false;

	private ProgressDialog mPgDialog = null;
	/**
	 * The handler is created on the main thread when the activity is constructed, so handleMessage
	 * runs there. The message content is ignored: any message rebuilds the list UI.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showMyQuestionUI();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_myquestion);
		
		mPgDialog = new ProgressDialog(this);
		mPgDialog.setMessage("loading...");
		mPgDialog.show();
		
		mListView = (ListView)findViewById(R.id.listview);
		
		SharePreferenceUtil spTool = new SharePreferenceUtil(PersonalMyQuestion.this, "data");
		// The user id saved under "userid" in the "data" preferences is sent with both the list
		// request and the delete request.
		userid = spTool.loadStringSharedPreference("userid");
		
		backBtn=(Button)findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						PersonalMyQuestion.this.finish();
					}
		});

		// The fetch runs off the main thread. The message is sent only after showMyQuestion
		// returns, so the shared list is already filled when the adapter is built.
		new Thread() {
			@Override
			public void run() {
				showMyQuestion();
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	//加载我的提问列表
		public void showMyQuestion(){
			// Clearing first makes each load replace the rows left in the shared list by an
			// earlier visit instead of appending to them.
			Splash.personal_myquestion.clear();
			
			TelephonyManager tm=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			// The device id is sent as the sid parameter alongside userid.
			String sid=tm.getDeviceId();
			
			String url = Splash.ip + "/appAsk/getMyask";
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("userid", userid);
			parameters.put("sid", sid);
			
			String result = QiuyiAPP.toGetData(url, parameters, "UTF-8");
			System.out.println("result = " + result);

			try {
				// Expects a reply shaped like {"data":{"list":[...]}}. A missing key or unparsable
				// text throws JSONException, which is caught below, so the list stays empty and
				// the UI later shows the no-results warning.
				JSONArray jsonArray = new JSONObject(result).getJSONObject(
						"data").getJSONArray("list");
				
				for (int i = 0; i < jsonArray.length(); i++) {
					
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
					
					Log.v("jsonObject2 = ", jsonObject2.toString());

					HashMap<String, Object> map = new HashMap<String, Object>();

					// Each field is read in its own try, so a missing key only puts the
					// placeholder text into that one field; for example, the entry {"id":"7"}
					// yields id "7" and a placeholder title.
					try {
						map.put("id", jsonObject2.getString("id"));
					} catch (Exception e) {
						map.put("id", "未知");
					}
					try {
						map.put("title", jsonObject2.getString("title"));	
					} catch (Exception e) {
						map.put("title", "未知");
					}
						
					Splash.personal_myquestion.add(map);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			mPgDialog.dismiss();
		}

		public void showMyQuestionUI(){
			// 将提问标题绑定到列表项
			String[] from = new String[] {"title"};
			int[] to = new int[] { R.id.title };
			listItemAdapter = new MyAdapter(PersonalMyQuestion.this, Splash.personal_myquestion, R.layout.personalmydisease, from, to);

			// 将ListItemAdapter加入到ListView中
			mListView.setAdapter(listItemAdapter);
			
			// With no rows, the warning dialog is shown, and its only button closes this screen.
			if(Splash.personal_myquestion.size()==0){
				warning("没有查到您所需要的信息！");
			}

			// 添加事件事件监听器
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// arg2 is the row position, and it matches the index in the shared list
					// because the adapter is built on that same list.
					tid = (String) Splash.personal_myquestion.get(arg2).get("id");
					alterStateDialog(arg2);
				}
			});
		}
		
		
		private void alterStateDialog(final int position){
			final String[] stateAll = { "疾病详情", "删除" };
			new AlertDialog.Builder(this)
					.setItems(stateAll, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Option 0 opens the detail screen for the tid stored at tap time;
							// option 1 deletes the question.
							if (which==0){
								ShowMyQuestion();
							} 
							else if (which==1) {
								try {
									// The request is sent in the background; the row goes from
									// the shared list and the adapter is told.
									DeleteMyQuestion();
									Splash.personal_myquestion.remove(position);
									listItemAdapter.notifyDataSetChanged();
								} catch (Exception e) {
									// Any exception while removing the row is only logged, and the
									// dialog closes as usual.
									Log.e("", e.getMessage(), e);
								}
							}
						}
					}).setNegativeButton("取消",//添加返回按钮
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					}).show();
		}
		
		public void ShowMyQuestion(){
			Intent intent = new Intent(PersonalMyQuestion.this,
					PersonalMyQuestionDetail.class);
			// The detail activity reads this extra as the id of the question it loads.
			intent.putExtra("tid", tid);
			startActivity(intent);
		}
		
		public void DeleteMyQuestion(){
			// tid and userid are copied into the parameter map when this runs, so a later tap that
			// changes tid does not alter a request already built.
			final String url = Splash.ip+"/appAsk/deleteAsk/";
			final Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("tid", tid);
			parameters.put("userid", userid);

			// Only doInBackground is defined, so the server's reply is returned but never read.
			new AsyncTask<String, String, String>() {
				@Override
				protected String doInBackground(String... params) {
					return QiuyiAPP.toGetData(url, parameters, "UTF-8");
				}
			}.execute();
		}
		
		

		private void warning(String msg) {
			// Its positive button finishes the whole activity, not just the dialog.
			new AlertDialog.Builder(PersonalMyQuestion.this).setTitle("提示信息")
					.setMessage(msg).setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									PersonalMyQuestion.this.finish();
								}
							}).show();
		}

}
