/*
 * Shows one question thread as a chat-style list. onCreate shows a progress dialog, binds
 * MyQuestonAdapter to the list, and calls ShowQuestionDetail. That method fetches the thread for
 * the tid extra in an AsyncTask and, on the main thread, turns each JSON entry into a map in list
 * before notifying the adapter. Entries with a title become the opening question and set the
 * header; entries with qstatus become messages. The adapter draws each row on the left when its
 * isMine flag is true and on the right otherwise.
 */
package com.example.doctorsees;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.GetTimeUtil;
import com.common.QiuyiAPP;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalMyQuestionDetail extends Activity {
	private ListView mListView;
	private TextView mTitle;
	private Button backBtn;
	private ImageView pic;
	private String imgPath;
	MyQuestonAdapter mAdapter;
	/**
	 * Backing data read directly by MyQuestonAdapter; rows are added only in onPostExecute, on the
	 * main thread.
	 */
	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private ProgressDialog proDialog;

	String tid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_myquestion_detail);
		mListView = (ListView) findViewById(R.id.myquestion_listview);

		backBtn = (Button) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Shown before the request starts and dismissed once the reply is parsed, or when it
		// cannot be, before the error message.
		ProgressDialog();
		mAdapter = new MyQuestonAdapter(PersonalMyQuestionDetail.this);
		mTitle = (TextView)findViewById(R.id.title);
		mListView.setAdapter(mAdapter);
		
		ShowQuestionDetail();
	}

	public void ShowQuestionDetail() {
		Intent intent = getIntent();
		// tid comes from the extra put by the question list screen.
		tid = intent.getStringExtra("tid");
		
		final String url = Splash.ip+"/appAsk/getMycontent";
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("tid", tid);

		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				// Runs on a worker thread. Parsing waits for onPostExecute, which runs on the main
				// thread and so may touch views.
				return QiuyiAPP.toGetData(url, parameters, "UTF-8");
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					JSONArray jsonArray = new JSONObject(result)
							.getJSONObject("data").getJSONArray("list");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.optJSONObject(i);
						Log.i("", object.toString());

						Map<String, Object> map = new HashMap<String, Object>();
						//提问主题
						if(object.has("title")){
							String title = object.getString("title");
							String date = object.getString("date");
							// time is the raw date formatted by GetTimeUtil; the adapter shows
							// time, not date.
							String time = GetTimeUtil.getStrTime(date);
							String description = object.getString("description");
							
							map.put("title",title);
							map.put("date",date);
							map.put("time",time);
							map.put("content", description);
							// The opening question is always treated as the user's own, so it is
							// drawn on the left with the fixed label set in getView.
							map.put("isMine", true);
							
							mTitle.setText(title);
						}
						//提问与回复
						else if(object.has("qstatus")){
							String date = object.getString("date");
							String time = GetTimeUtil.getStrTime(date);
							String name = object.getString("realname");
							String content = object.getString("content");
							// The avatar URL is Splash.http followed by the img value. imgPath is
							// a field overwritten by each reply entry, so after the loop it holds
							// the last reply's path, which the download thread reads.
							imgPath = Splash.http + object.getString("img").toString();//头像地址
							String qstatus = object.getString("qstatus");
							
							map.put("date",date);
							map.put("time",time);
							map.put("imgPath",imgPath);
							map.put("realname", name);
							map.put("content", content);
							map.put("qstatus", qstatus);
							if(qstatus.equals("2"))
								map.put("isMine", true);//登入者则true，否则为false
							else
								map.put("isMine", false);
							
						}
						
						list.add(map);
					}
					
					// The dialog was created cancelable and may already be closed, hence the
					// isShowing check.
					if (proDialog != null && proDialog.isShowing()) {
						proDialog.dismiss();
					}
					
					mAdapter.notifyDataSetChanged();
					
					// 下载头像图片
					new Thread() {
						public void run() {

							BitmapFactory.Options Options = new BitmapFactory.Options();
							Options.inSampleSize = 1;
							URL mURL = null;
							InputStream mInputStream = null;
							try {
								mURL = new URL(imgPath);
								// 打开URL对应的资源输入流
								mInputStream = mURL.openStream();
								// 从InputStream流中解析出位图
								bmp = BitmapFactory.decodeStream(mInputStream);
								if(mInputStream != null ) mInputStream.close();
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}.start();
					
				} catch (JSONException e) {
					e.printStackTrace();
					// On a malformed reply, the progress dialog closes and the warning is shown;
					// its button finishes the activity.
					proDialog.dismiss();
					warning("没有查到您所需要的信息！");
				}
			}
		}.execute();
	}

	Bitmap bmp;
	String msg;
	Bitmap pngBM, sdBM;

	public void AddQuestion() {
		// Posts tid to the append endpoint on the calling thread and only prints the reply.
		final String url = Splash.ip+"/appAsk/appendAsk";
		final Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("tid", tid);

		String result = QiuyiAPP.toPostData(url, parameters, "UTF-8");
		System.out.println("result = " + result);
	}

	private void warning(String msg) {
		new AlertDialog.Builder(PersonalMyQuestionDetail.this).setTitle("提示信息")
				.setMessage(msg).setPositiveButton("退出",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).show();
	}

	/**
	 * 创建进度条。
	 */
	public void ProgressDialog() {
		 // The last two arguments make the dialog indeterminate and cancelable, so Back can close
		 // it before loading ends.
		 proDialog = ProgressDialog.show(this, "连接中..", "加载中..请稍后....", true,
		 true);
	}

	/**
	 * Adapter over the outer activity's list; each item id is simply its position.
	 */
	class MyQuestonAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		public MyQuestonAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and stores a ViewHolder holding its views via setTag.
			View v = null;
			ViewHolder holder = null;

			if (v == null) {
				holder = new ViewHolder();
				v = mInflater.inflate(R.layout.personal_myquestion_detail_item,null);

				// 获取控件对象
				holder.layoutLeft = (RelativeLayout) v.findViewById(R.id.layout_left);
				holder.layoutRight = (RelativeLayout) v.findViewById(R.id.layout_right);
				holder.lDate = (TextView) v.findViewById(R.id.mdate);
				holder.lName = (TextView) v.findViewById(R.id.mimg);
				holder.lContent = (TextView) v.findViewById(R.id.mcontent);
				holder.rDate = (TextView) v.findViewById(R.id.datey);
				holder.rName = (TextView) v.findViewById(R.id.name);
				holder.rImgaeView = (ImageView) v.findViewById(R.id.img);
				holder.rContent = (TextView) v.findViewById(R.id.content);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			// isMine is stored as a Boolean and read back through toString and parseBoolean. A
			// true row fills only the left layout, with time, content and the fixed label. Any
			// other row fills the right layout, showing the sender's realname.
			if(Boolean.parseBoolean(list.get(position).get("isMine").toString())){//是自己的提问
				holder.layoutRight.setVisibility(View.GONE);// 对方不可见
				holder.layoutLeft.setVisibility(View.VISIBLE);// 自己可见
				holder.lDate.setText(list.get(position).get("time").toString());
				holder.lContent.setText(list.get(position).get("content").toString());
				holder.lName.setText("我");
			}
			else{
				holder.layoutLeft.setVisibility(View.GONE);// 自己不可见
				holder.layoutRight.setVisibility(View.VISIBLE);// 对方可见
				holder.rDate.setText(list.get(position).get("time").toString());
				holder.rContent.setText(list.get(position).get("content").toString());
				holder.rName.setText(list.get(position).get("realname").toString());
			}
			
			return v;
		}

	}

	//自定义控件集合   
	   static class ViewHolder{   
	    /**
	     * Holds one row's views: the l-prefixed fields belong to the left layout and the
	     * r-prefixed ones to the right.
	     */
	    public   TextView lDate,lName,lContent;
	    public RelativeLayout layoutLeft,layoutRight;
		public TextView rContent;
		public TextView rName;
		public TextView rDate;
		public ImageView rImgaeView;
	   }   
}
