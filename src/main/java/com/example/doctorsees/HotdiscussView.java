/*
 * Lists hot topics. onCreate shows a progress dialog and starts a worker thread that fetches page
 * 1 into the shared Splash.hotdiscuss_item list. The main-thread handler then dismisses the dialog
 * and binds a MyAdapter once, and later only redraws it. A second thread downloads each row's
 * picture into its map and asks for a redraw after every five pictures. Tapping a row stores its
 * id and map in Splash and opens HotdiscussDetail with that id as "hid", and Back asks before
 * ending the whole process.
 */
package com.example.doctorsees;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.common.QiuyiAPP;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* 热议中间界面
 * 功能：热议的官方信息
 *  */
public class HotdiscussView extends Activity {

	private Button refreshBtn;
	private MyAdapter listItemAdapter;
	private ListView listView;
	private ProgressDialog proDialog;
	/**
	 * Counts rows parsed across all loads and is not reset by refresh.
	 */
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotdiscuss_view);	// 布局文件

		try{
			listItemAdapter.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}

		// 进度框
		ProgressDialog();

		// 线程
		new Thread() {

			@Override
			public void run() {
				// Runs off the main thread and touches views only through handler. Its messages
				// are processed on the main thread after onCreate returns, and by then listView
				// below has been assigned.
				ShowHotdiscussList();// 显示列表信息
				handler.sendEmptyMessage(0);
			}
		}.start();

		// 刷新
		refreshBtn = (Button)findViewById(R.id.refresh);
		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 重要位置，在刷新的时候清空，
				Splash.hotdiscuss_detail_json = ""; // 清空字符串列表

				try{
					Splash.hotdiscuss_item.clear();	// 清空列表
					// The worker thread below refills the list, so the list view lets go of it
					// until message 0 shows it again.
					listView.setAdapter(null);
					listItemAdapter = null;
				}catch(Exception e){
					e.printStackTrace();
				}
				// The reload runs on a worker thread under the progress dialog, as the first load does.
				ProgressDialog();
				new Thread() {

					@Override
					public void run() {
						ShowHotdiscussList();			// 重加载数据
						handler.sendEmptyMessage(0);
					}
				}.start();
				Toast.makeText(HotdiscussView.this, "热议列表正在更新", Toast.LENGTH_LONG).show();
			}
		});

		// 显示ListView的地方
		listView = (ListView)findViewById(R.id.listView);



	}

	// 显示热议列表信息
	public void ShowHotdiscussList() {
		// Runs on a worker thread. It GETs /appTopic/getTopicList for page 1 and turns each entry
		// of data.list into a row map, using a fixed fallback for each missing key (for example, a
		// missing title becomes 标题：未知). Each row holds the logo_s drawable id under ItemImage
		// until its picture arrives.
		Splash.hotdiscuss_item.clear(); // 显示下一个页面时清空列表

		String result = ""; 	// 返回数据变量

		String httpUrl = Splash.ip + "/appTopic/getTopicList";
		Map<String, Object> params = new HashMap<String, Object>();

		// 请求参数
		params.put("page", "1");

		result = QiuyiAPP.toGetData(httpUrl, params, "UTF-8");		

		System.out.println("result = " + result);

		JSONObject jsonObject;
		JSONArray jsonArray;
		try {
			// data
			jsonObject = new JSONObject(result.toString())
					.getJSONObject("data");
			System.out.println("jsonObject = " + jsonObject);

			// list
			jsonArray = jsonObject.getJSONArray("list");
			System.out.println("jsonArray = " + jsonArray);

			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
				System.out.println("=======i=" + i + ",jsonObject2=" + jsonObject2);

				// 声明一个HashMap对象，用来存放数据
				HashMap<String, Object> map = new HashMap<String, Object>();

				// id
				try {
					map.put("id", jsonObject2.getString("id"));
				}catch(Exception e){
					map.put("id", "未知");
				}

				// 图像
				try {
					map.put("image", jsonObject2.getString("image"));
				}catch(Exception e){
					map.put("image", " ");
				}

				// 标题
				try {
					map.put("title", jsonObject2.getString("title"));
				}catch(Exception e){
					map.put("title", "标题：未知");
				}

				// 浏览
				try {
					map.put("browse", jsonObject2.getString("browse"));
				}catch(Exception e){
					map.put("browse", "浏览：未知");
				}

				// 内容
				try {
					map.put("intro", jsonObject2.getString("intro"));
				}catch(Exception e){
					map.put("intro", "内容：未知");
				}

				// 评论
				try {
					map.put("comment", jsonObject2.getString("comment"));
				}catch(Exception e){
					map.put("comment", "无");
				}

				// 默认图片，下载完成后替换
				map.put("ItemImage", R.drawable.logo_s);
				
				
				// 放入List集合中
				Splash.hotdiscuss_item.add(map);

				index++;
			}

			// handler ignores msg.what, so this message, the message 1 below and the caller's
			// message 0 all do the same thing: dismiss the dialog and then build or redraw the
			// list.
			handler.sendEmptyMessage(0);

			// 图片处理
			new Thread(){
				@Override
				public void run() {
					// Downloads pictures in row order from each map's image URL and stores the
					// decoded Bitmap under ItemImage through listItemAdapter.getItem, which is
					// expected to return that same row map. The " " fallback fails as a malformed
					// URL, so that row keeps the placeholder; each failure is logged and the loop
					// goes on.
					for(int i = 0; i < Splash.hotdiscuss_item.size(); i++){
						try{
							String path = (String) Splash.hotdiscuss_item.get(i).get("image");
							URL url = new URL(path);

							InputStream is = url.openStream();
							try {
								Bitmap bit = BitmapFactory.decodeStream(is);
								Log.v("doctorSee", path);
								((HashMap<String, Object>) listItemAdapter.getItem(i)).put("ItemImage", bit);
							} finally {
								is.close();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Log.e("www = ", e.getMessage(), e);
						}
						// 每处理5张图片刷新一次界面
						if((i + 1) % 5 == 0){
							// (i + 1) % 5 is 0 at i = 4, 9, 14 and so on, so with 12 rows the
							// redraws follow the 5th and 10th pictures.
							handler.sendEmptyMessage(0);
						}
					}
				}
			}.start();
			handler.sendEmptyMessage(1);
		}
		catch (JSONException e1) {
			e1.printStackTrace();
		}
	}


	// 显示热议列表信息
	public void showHotdiscussListUI() {

		// 将适配器和自己创建的xml布局文件联系起来，第一个参数是上下文，第二个参数是数据来源，第三个是布局文件。  
		listItemAdapter = new MyAdapter(this, Splash.hotdiscuss_item,
				R.layout.hot_list_item, new String[] { "ItemImage",
				"title", "intro", "browse", "comment" }, new int[] { R.id.picture,
				R.id.title, R.id.content, R.id.browse, R.id.discuss });

		// 给list view绑定adapter  
		listView.setAdapter(listItemAdapter);

		// 控制列表的点击，用于传递数据  
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The Splash.sid set here is the key HotdiscussDetail.displayImg looks up, and the
				// same id goes into the intent as hid for its requests.
				Splash.sid = (String) Splash.hotdiscuss_item.get(arg2).get(
						"id");
				
				Splash.hot_detail = Splash.hotdiscuss_item.get(arg2); 	// 把item放入detail中

				Intent intent = new Intent(HotdiscussView.this, HotdiscussDetail.class);
				intent.putExtra("hid", Splash.sid); 	// 传值

				HotdiscussView.this.startActivity(intent);
			}
		});
	}

	// 关闭进度框并刷新列表
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message dismisses the dialog, so the later redraw messages from the picture
			// thread repeat the dismiss on a dialog that is already closed.
			if (proDialog != null) {
				proDialog.dismiss();
			}
			// The adapter is built once; later messages only redraw it, keeping the scroll position.
			if (listItemAdapter == null) {
				showHotdiscussListUI();
			} else {
				listItemAdapter.notifyDataSetChanged();
			}
		}
	};


	// 重写Back键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes Back, so the activity stays open until the dialog's 退出
			// button is pressed.
			isExit = true;

			warning_dlg("是否退出求医?");
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}

	// 退出框
	private void warning_dlg(String msg) {
		new AlertDialog.Builder(this)
		.setTitle("提示信息")
		.setMessage(msg)
		.setPositiveButton("退出",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				try {
					Exit_app();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		})
		.setNeutralButton("返回",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
			}
		}).show();
	}

	private NotificationManager m_NotificationManager = null;

	public void Exit_app() throws IOException {
		// Cancels notification 0 if a manager was set; then finish() and System.exit(0) end the
		// process, not just this screen.
		if (m_NotificationManager != null) {
			m_NotificationManager.cancel(0); // 取消通知
			m_NotificationManager = null;
		}
		finish();
		System.exit(0);
	}

	public void ProgressDialog() {
		// Indeterminate and cancelable, so the user can dismiss it with Back while loading
		// continues.
		proDialog = ProgressDialog.show(HotdiscussView.this, "连接中..", "加载中..请稍后....",
				true, true);
	}
}
